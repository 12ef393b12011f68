package biz.bradavel.air4home.and.helper;

/**
 * Maps the family and model bytes reported by a product to a display name, using a fixed table.
 */
public class ProductNameResolver {

    /**
     * Both bytes are read as unsigned values from 0 to 255. A pair that is not in the table
     * returns an empty string, never null, so callers should test for isEmpty() rather than null.
     */
    public String getProductName(byte productFamily, byte productModel) {
        String productName;

        // The & 0xff mask turns the signed Java byte into its unsigned value before comparing.
        // Without it, models of 128 and above would never match. For example, (byte) 0x80 is -128
        // as a byte but 128 after masking.
        if (((int) productFamily & 0xff) == 1 && ((int) productModel & 0xff) == 0) {
            // For most families only model 0 is listed. Any other model in those families falls
            // through to the empty-string result.
            productName = "FISSO";
        } else if (((int) productFamily & 0xff) == 2 && ((int) productModel & 0xff) == 0) {
            productName = "CLACK SICE";
        } else if (((int) productFamily & 0xff) == 3 && ((int) productModel & 0xff) == 0) {
            productName = "53200";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 1) {
            productName = "KEY";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 2) {
            productName = "NiCE SMILO";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 3) {
            productName = "FADINI JUBI";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 4) {
            productName = "APRIMATIC";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 5) {
            productName = "LABEL";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 6) {
            productName = "RIB";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 7) {
            productName = "BENINCA/ALLMATIC";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 8) {
            productName = "SEAV";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 9) {
            productName = "DEA";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 10) {
            productName = "SILVELOX 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 12) {
            productName = "LUTECH/ASTRO";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 13) {
            productName = "LUTECH/SICE";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 14) {
            productName = "SMILE";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 15) {
            productName = "SOMMER";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 16) {
            productName = "BFT MITTO";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 17) {
            productName = "MOUSE";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 18) {
            productName = "NOVOTRON/DICKERT";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 19) {
            productName = "VDS";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 20) {
            productName = "CARDIN S449";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 21) {
            productName = "TELCOMA FM";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 22) {
            productName = "STAGNOLI";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 23) {
            productName = "BALLAN FM";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 24) {
            productName = "ALMOT";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 25) {
            productName = "FAAC RC";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 26) {
            productName = "GENIUS RC";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 27) {
            productName = "GIBIDI";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 28) {
            productName = "JCM NEO";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 29) {
            productName = "PUJOL 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 30) {
            productName = "PUJOL 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 31) {
            productName = "JCM NEO DMIL";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 32) {
            productName = "O&O";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 33) {
            productName = "JCM NEO CYACSA";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 34) {
            productName = "CELINSA";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 35) {
            productName = "ERREKA SOL 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 36) {
            productName = "EMFA";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 37) {
            productName = "AERF";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 38) {
            productName = "PECCENIN";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 39) {
            productName = "SECURPLEX 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 40) {
            productName = "SECURPLEX 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 41) {
            productName = "KLING";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 42) {
            productName = "MERLIN 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 43) {
            productName = "SOMMER USA";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 44) {
            productName = "LINEAR";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 45) {
            productName = "ECOSTAR";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 46) {
            productName = "JCM NEO NORTON";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 47) {
            productName = "CLEMSA MUTAN CODE 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 48) {
            productName = "JCM NEO ROPER";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 49) {
            productName = "ATA BLUE";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 50) {
            productName = "DASPI";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 51) {
            productName = "DOORHAN";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 52) {
            productName = "GENIE INTELLICODE 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 53) {
            productName = "MILENY";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 54) {
            productName = "MAQUINA TABACO";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 55) {
            productName = "GENIE INTELLICODE 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 57) {
            productName = "GARDENGATE";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 58) {
            productName = "SEA 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 59) {
            productName = "ACM 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 60) {
            productName = "ACM 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 61) {
            productName = "NOVO3";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 128) {
            productName = "DETUMANDO STD";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 129) {
            productName = "JCM NEO KOM";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 130) {
            productName = "JCM ELEMAT NEO";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 131) {
            productName = "CASALI/GENIUS A252";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 132) {
            productName = "CUBELLS 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 133) {
            productName = "CUBELLS 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 134) {
            productName = "NEO NK";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 135) {
            productName = "NEO GIB";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 137) {
            productName = "NEO HY DOM";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 138) {
            productName = "ELECTROPARK";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 139) {
            productName = "SABUTON";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 140) {
            productName = "ELECTRO VALS";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 141) {
            productName = "NORMSTAHL 1";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 142) {
            productName = "NORMSTAHL 2";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 143) {
            productName = "NORMSTAHL 3";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 144) {
            productName = "NORMSTAHL 4";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 145) {
            productName = "NORMSTAHL 5";
        } else if (((int) productFamily & 0xff) == 4 && ((int) productModel & 0xff) == 146) {
            productName = "LABEL SPYCO E";
        } else if (((int) productFamily & 0xff) == 6 && ((int) productModel & 0xff) == 64) {
            productName = "FAAC SLH";
        } else if (((int) productFamily & 0xff) == 6 && ((int) productModel & 0xff) == 65) {
            productName = "GENIUS JLC";
        } else if (((int) productFamily & 0xff) == 8 && ((int) productModel & 0xff) == 0) {
            productName = "NICE FLOR S";
        } else if (((int) productFamily & 0xff) == 9 && ((int) productModel & 0xff) == 0) {
            productName = "PRASTEL";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 66) {
            productName = "JCM GO";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 66) {
            productName = "JCM GO";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 66) {
            productName = "JCM GO";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 67) {
            productName = "JCM GO DMIL";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 68) {
            productName = "JCM GO FORSA";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 68) {
            productName = "JCM GO FORSA";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 69) {
            productName = "JCM GO EMFA";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 70) {
            productName = "JCM GO HYDOM";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 71) {
            productName = "JCM GO GIBIDI";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 72) {
            productName = "JCM GO ROPER";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 73) {
            productName = "JCM GO TEC";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 74) {
            productName = "JCM GO 3";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 75) {
            productName = "JCM GO 4";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 76) {
            productName = "JCM GO 5";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 77) {
            productName = "JCM GO 6";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 78) {
            productName = "JCM GO 7";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 79) {
            productName = "JCM GO 8";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 80) {
            productName = "JCM GO NORTON";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 81) {
            productName = "JCM GO KOM";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 82) {
            productName = "JCM GO ANTONIO ONECA";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 83) {
            productName = "JCM_GO ENTRYA";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 84) {
            productName = "JCM_GO IMEBA";
        } else if (((int) productFamily & 0xff) == 10 && ((int) productModel & 0xff) == 85) {
            productName = "JCM_GO AUTOMATISMOS";
        } else if (((int) productFamily & 0xff) == 12 && ((int) productModel & 0xff) == 0) {
            productName = "V2";
        } else if (((int) productFamily & 0xff) == 13 && ((int) productModel & 0xff) == 0) {
            productName = "TAU";
        } else if (((int) productFamily & 0xff) == 14 && ((int) productModel & 0xff) == 0) {
            productName = "DITEC";
        } else if (((int) productFamily & 0xff) == 16 && ((int) productModel & 0xff) == 0) {
            productName = "CLEMNSA MASTERCODE";
        } else if (((int) productFamily & 0xff) == 17 && ((int) productModel & 0xff) == 0) {
            productName = "SOMFY KEYGO";
        } else if (((int) productFamily & 0xff) == 18 && ((int) productModel & 0xff) == 0) {
            productName = "SIMINOR";
        } else if (((int) productFamily & 0xff) == 22 && ((int) productModel & 0xff) == 0) {
            productName = "SOMFY KEY";
        } else if (((int) productFamily & 0xff) == 23 && ((int) productModel & 0xff) == 0) {
            productName = "ADVIDSEN";
        } else if (((int) productFamily & 0xff) == 24 && ((int) productModel & 0xff) == 0) {
            productName = "CHAMBERLAIN RED";
        } else if (((int) productFamily & 0xff) == 25 && ((int) productModel & 0xff) == 0) {
            productName = "CHAMBERLAIN YELLOW";
        } else if (((int) productFamily & 0xff) == 28 && ((int) productModel & 0xff) == 0) {
            productName = "LINEAR MEGACODE";
        } else if (((int) productFamily & 0xff) == 29 && ((int) productModel & 0xff) == 0) {
            productName = "CHAMBERLAIN GREEN";
        } else if (((int) productFamily & 0xff) == 30 && ((int) productModel & 0xff) == 37) {
            productName = "AERF";
        } else if (((int) productFamily & 0xff) == 31 && ((int) productModel & 0xff) == 0) {
            productName = "LIFE";
        } else if (((int) productFamily & 0xff) == 32 && ((int) productModel & 0xff) == 128) {
            productName = "H101 TORREC";
        } else if (((int) productFamily & 0xff) == 33 && ((int) productModel & 0xff) == 0) {
            productName = "NICE ONE";
        } else if (((int) productFamily & 0xff) == 37 && ((int) productModel & 0xff) == 0) {
            productName = "ALUTEC";
        } else {
            // This is the fallback for every unlisted pair, including unlisted models of a listed
            // family.
            productName = "";
        }

        return productName;
    }
}
