/*
 * Maps a pair of identifier bytes, a family code and a model code, to a fixed display label
 * through one chained if-else test per known pair. Both bytes are read as unsigned values from 0
 * to 255 before they are compared, so model codes of 128 and above can match. The lookup holds no
 * state and uses nothing but its arguments. Any pair that is not listed yields an empty string, so
 * every input gets a non-null result.
 */
package biz.bradavel.air4home.and.helper;

/**
 * Has no fields, so one instance can be shared or a new one made per call; each result depends
 * only on the two argument values.
 */
public class ProductNameResolver {

    /**
     * Tests the branches from top to bottom, and the first branch whose family and model both
     * match assigns the label. Most listed families accept only model 0, one family accepts dozens
     * of models in two runs, and a few accept a single nonzero model. For example, family 1 with
     * model 0 returns a label, while family 1 with model 1 matches no branch and returns the empty
     * string.
     */
    public String getProductName(byte productFamily, byte productModel) {
        // Set exactly once by whichever branch matches, the final else included, so it always
        // holds a value by the return.
        String productName;

        // Masking with 0xff turns the signed byte into an int from 0 to 255; without it, a byte
        // holding 0x80 would compare as -128. The family code is masked in every branch too, so
        // family bytes above 127 would also compare as unsigned, although no listed family reaches
        // that range.
        if ((productFamily & 0xff) == 1 && (productModel & 0xff) == 0) {
            productName = "FISSO";
        } else if ((productFamily & 0xff) == 2 && (productModel & 0xff) == 0) {
            productName = "CLACK SICE";
        } else if ((productFamily & 0xff) == 3 && (productModel & 0xff) == 0) {
            productName = "53200";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 1) {
            productName = "KEY";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 2) {
            productName = "NiCE SMILO";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 3) {
            productName = "FADINI JUBI";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 4) {
            productName = "APRIMATIC";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 5) {
            productName = "LABEL";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 6) {
            productName = "RIB";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 7) {
            productName = "BENINCA/ALLMATIC";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 8) {
            productName = "SEAV";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 9) {
            productName = "DEA";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 10) {
            productName = "SILVELOX 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 12) {
            productName = "LUTECH/ASTRO";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 13) {
            productName = "LUTECH/SICE";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 14) {
            productName = "SMILE";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 15) {
            productName = "SOMMER";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 16) {
            productName = "BFT MITTO";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 17) {
            productName = "MOUSE";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 18) {
            productName = "NOVOTRON/DICKERT";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 19) {
            productName = "VDS";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 20) {
            productName = "CARDIN S449";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 21) {
            productName = "TELCOMA FM";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 22) {
            productName = "STAGNOLI";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 23) {
            productName = "BALLAN FM";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 24) {
            productName = "ALMOT";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 25) {
            productName = "FAAC RC";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 26) {
            productName = "GENIUS RC";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 27) {
            productName = "GIBIDI";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 28) {
            productName = "JCM NEO";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 29) {
            productName = "PUJOL 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 30) {
            productName = "PUJOL 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 31) {
            productName = "JCM NEO DMIL";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 32) {
            productName = "O&O";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 33) {
            productName = "JCM NEO CYACSA";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 34) {
            productName = "CELINSA";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 35) {
            productName = "ERREKA SOL 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 36) {
            productName = "EMFA";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 37) {
            productName = "AERF";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 38) {
            productName = "PECCENIN";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 39) {
            productName = "SECURPLEX 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 40) {
            productName = "SECURPLEX 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 41) {
            productName = "KLING";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 42) {
            productName = "MERLIN 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 43) {
            productName = "SOMMER USA";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 44) {
            productName = "LINEAR";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 45) {
            productName = "ECOSTAR";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 46) {
            productName = "JCM NEO NORTON";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 47) {
            productName = "CLEMSA MUTAN CODE 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 48) {
            productName = "JCM NEO ROPER";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 49) {
            productName = "ATA BLUE";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 50) {
            productName = "DASPI";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 51) {
            productName = "DOORHAN";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 52) {
            productName = "GENIE INTELLICODE 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 53) {
            productName = "MILENY";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 54) {
            productName = "MAQUINA TABACO";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 55) {
            productName = "GENIE INTELLICODE 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 57) {
            productName = "GARDENGATE";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 58) {
            productName = "SEA 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 59) {
            productName = "ACM 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 60) {
            productName = "ACM 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 61) {
            productName = "NOVO3";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 128) {
            productName = "DETUMANDO STD";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 129) {
            productName = "JCM NEO KOM";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 130) {
            productName = "JCM ELEMAT NEO";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 131) {
            productName = "CASALI/GENIUS A252";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 132) {
            productName = "CUBELLS 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 133) {
            productName = "CUBELLS 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 134) {
            productName = "NEO NK";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 135) {
            productName = "NEO GIB";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 137) {
            productName = "NEO HY DOM";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 138) {
            productName = "ELECTROPARK";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 139) {
            productName = "SABUTON";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 140) {
            productName = "ELECTRO VALS";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 141) {
            productName = "NORMSTAHL 1";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 142) {
            productName = "NORMSTAHL 2";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 143) {
            productName = "NORMSTAHL 3";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 144) {
            productName = "NORMSTAHL 4";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 145) {
            productName = "NORMSTAHL 5";
        } else if ((productFamily & 0xff) == 4 && (productModel & 0xff) == 146) {
            productName = "LABEL SPYCO E";
        } else if ((productFamily & 0xff) == 6 && (productModel & 0xff) == 64) {
            productName = "FAAC SLH";
        } else if ((productFamily & 0xff) == 6 && (productModel & 0xff) == 65) {
            productName = "GENIUS JLC";
        } else if ((productFamily & 0xff) == 8 && (productModel & 0xff) == 0) {
            productName = "NICE FLOR S";
        } else if ((productFamily & 0xff) == 9 && (productModel & 0xff) == 0) {
            productName = "PRASTEL";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 66) {
            productName = "JCM GO";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 66) {
            productName = "JCM GO";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 66) {
            productName = "JCM GO";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 67) {
            productName = "JCM GO DMIL";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 68) {
            productName = "JCM GO FORSA";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 68) {
            productName = "JCM GO FORSA";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 69) {
            productName = "JCM GO EMFA";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 70) {
            productName = "JCM GO HYDOM";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 71) {
            productName = "JCM GO GIBIDI";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 72) {
            productName = "JCM GO ROPER";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 73) {
            productName = "JCM GO TEC";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 74) {
            productName = "JCM GO 3";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 75) {
            productName = "JCM GO 4";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 76) {
            productName = "JCM GO 5";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 77) {
            productName = "JCM GO 6";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 78) {
            productName = "JCM GO 7";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 79) {
            productName = "JCM GO 8";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 80) {
            productName = "JCM GO NORTON";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 81) {
            productName = "JCM GO KOM";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 82) {
            productName = "JCM GO ANTONIO ONECA";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 83) {
            productName = "JCM_GO ENTRYA";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 84) {
            productName = "JCM_GO IMEBA";
        } else if ((productFamily & 0xff) == 10 && (productModel & 0xff) == 85) {
            productName = "JCM_GO AUTOMATISMOS";
        } else if ((productFamily & 0xff) == 12 && (productModel & 0xff) == 0) {
            productName = "V2";
        } else if ((productFamily & 0xff) == 13 && (productModel & 0xff) == 0) {
            productName = "TAU";
        } else if ((productFamily & 0xff) == 14 && (productModel & 0xff) == 0) {
            productName = "DITEC";
        } else if ((productFamily & 0xff) == 16 && (productModel & 0xff) == 0) {
            productName = "CLEMNSA MASTERCODE";
        } else if ((productFamily & 0xff) == 17 && (productModel & 0xff) == 0) {
            productName = "SOMFY KEYGO";
        } else if ((productFamily & 0xff) == 18 && (productModel & 0xff) == 0) {
            productName = "SIMINOR";
        } else if ((productFamily & 0xff) == 22 && (productModel & 0xff) == 0) {
            productName = "SOMFY KEY";
        } else if ((productFamily & 0xff) == 23 && (productModel & 0xff) == 0) {
            productName = "ADVIDSEN";
        } else if ((productFamily & 0xff) == 24 && (productModel & 0xff) == 0) {
            productName = "CHAMBERLAIN RED";
        } else if ((productFamily & 0xff) == 25 && (productModel & 0xff) == 0) {
            productName = "CHAMBERLAIN YELLOW";
        } else if ((productFamily & 0xff) == 28 && (productModel & 0xff) == 0) {
            productName = "LINEAR MEGACODE";
        } else if ((productFamily & 0xff) == 29 && (productModel & 0xff) == 0) {
            productName = "CHAMBERLAIN GREEN";
        } else if ((productFamily & 0xff) == 30 && (productModel & 0xff) == 37) {
            productName = "AERF";
        } else if ((productFamily & 0xff) == 31 && (productModel & 0xff) == 0) {
            productName = "LIFE";
        } else if ((productFamily & 0xff) == 32 && (productModel & 0xff) == 128) {
            productName = "H101 TORREC";
        } else if ((productFamily & 0xff) == 33 && (productModel & 0xff) == 0) {
            productName = "NICE ONE";
        } else if ((productFamily & 0xff) == 37 && (productModel & 0xff) == 0) {
            productName = "ALUTEC";
        } else {
            productName = "";
        }

        // Every label is a string literal, so the same label returned from different branches is
        // the same interned String instance.
        return productName;
    }
}
