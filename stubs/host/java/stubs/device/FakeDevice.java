// Stand-in for the BLE gate receiver (a device, not rebuilt): plain state and the device's side of the protocol (hosts.md §2).
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import biz.bradavel.air4home.and.helper.SecurityHelper;
import util.HexUtil;

/**
 * One receiver. A test builds it, puts it in range (it then advertises every second and accepts
 * GATT links through {@link ShadowGattLink}), lets the app talk to it and reads back what it holds.
 */
public class FakeDevice {
    public static final int BASIC = '1', PRO = '2';
    public static final UUID SERVICE = UUID.fromString("d973f2e0-b19e-11e2-9e96-0800200c9a66");
    public static final UUID WRITE_CHAR = UUID.fromString("d973f2e1-b19e-11e2-9e96-0800200c9a66");
    public static final UUID INDICATE_CHAR = UUID.fromString("d973f2e2-b19e-11e2-9e96-0800200c9a66");
    static final Map<String, FakeDevice> IN_RANGE = new ConcurrentHashMap<>();
    static final SecureRandom RANDOM = new SecureRandom();

    /** An action slot: a copied remote with its name and icon. */
    public static class Slot {
        public String name = "NONAME";
        public int icon, remoteType, remoteSubType, band, bandCh, freq, openingTime;
        public boolean cloned, als, fm;
        public long sourceCC; // counter of the last source registration taken (clock set)
    }

    /** A user record with the keys of its pairing. Admins have no token limits. */
    public static class User {
        public int id, tokenId, options, actionMask = 0xFF, dayMask = 0x7F, tz = 2000, hours;
        public long timeMask = 0xFFFFFFFFFFFFL, start;
        public boolean admin;
        public String name = "";
        public byte[] ltk, sessionId, sessionKey;
        public long lastCC;
    }

    /** One access-log line. */
    public static class LogEntry {
        public final long epoch;
        public final boolean granted;
        public final String user, action;

        public LogEntry(long epoch, boolean granted, String user, String action) {
            this.epoch = epoch;
            this.granted = granted;
            this.user = user;
            this.action = action;
        }
    }

    public final String address;
    public final int serial, type;
    public final Slot[] slots;
    public final List<User> users = new CopyOnWriteArrayList<>();
    public final List<LogEntry> log = new CopyOnWriteArrayList<>();
    /** Token id → number of pairings that used it. */
    public final Map<Integer, Integer> tokenClaims = new ConcurrentHashMap<>();
    public final Set<Integer> revokedTokens = ConcurrentHashMap.newKeySet();
    public volatile String name = "Air4Home";
    /** null: no PIN set yet (advertised as needPin; PIN 0 pairs). */
    public volatile Integer pin;
    public volatile boolean daylight;
    public volatile int counter, batteryMv = 3000, rssi = -60, maxUsers = 20, maxAdmins = 4, firmware = 10, options;
    public volatile long productionDate = 1577836800L;
    /** Hold time in ms that the last opening asked for. */
    public volatile int hold;
    /** Each command taken, as group << 8 | sub. */
    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    /** The next {@code losses} requests of this command (group << 8 | sub) get no reply, as if lost on the air. */
    public volatile int lose, losses;
    /** Clock offset from this machine's clock in ms; null while the date was never set. */
    protected volatile Long clockDelta;
    protected final long createdAt = System.currentTimeMillis();
    protected byte[] pendingLtk, pendingSession, challenge;
    protected int challengeFor = -1, nextUserId = 1, copySlot = -1;
    protected User copyUser;
    protected ShadowGattLink link;
    protected ScheduledFuture<?> advertiser;

    public FakeDevice(String address, int serial, int type, int slotCount) {
        this.address = address.toUpperCase();
        this.serial = serial;
        this.type = type;
        slots = new Slot[slotCount];
        for (int i = 0; i < slotCount; i++) slots[i] = new Slot();
    }

    public static FakeDevice at(String address) {
        return IN_RANGE.get(address.toUpperCase());
    }

    /** Takes every device out of range (for a test's tear-down). */
    public static void reset() {
        for (FakeDevice d : IN_RANGE.values()) d.outOfRange();
    }

    /** Starts advertising (one scan result a second) and accepting connections. */
    public synchronized FakeDevice inRange() {
        IN_RANGE.put(address, this);
        if (advertiser == null) advertiser = ShadowGattLink.RADIO.scheduleAtFixedRate(() -> {
            try {
                advertise();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 1, TimeUnit.SECONDS);
        return this;
    }

    public synchronized void outOfRange() {
        IN_RANGE.remove(address);
        if (advertiser != null) advertiser.cancel(false);
        advertiser = null;
        ReflectionHelpers.<Set<ScanResult>>getField(scanner(), "scanResults").removeIf(r -> r.getDevice().getAddress().equals(address));
        if (link != null) link.lost(8);
    }

    public boolean isConnected() {
        return link != null;
    }

    public boolean needPin() {
        return pin == null;
    }

    public boolean needDate() {
        return clockDelta == null;
    }

    /** Device clock in epoch seconds (0 while unset). */
    public long getDate() {
        return clockDelta == null ? 0 : (System.currentTimeMillis() + clockDelta) / 1000;
    }

    public void setDate(Long epochSeconds) {
        clockDelta = epochSeconds == null ? null : epochSeconds * 1000 - System.currentTimeMillis();
    }

    public User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** Adds a user that already holds these keys, as if it had paired earlier. */
    public synchronized User enrol(boolean admin, byte[] ltk, byte[] sessionId) {
        pendingLtk = ltk;
        pendingSession = sessionId;
        return newUser(admin);
    }

    /** Advertisement as the raw scan record: 0x1C, type, serial, counter, flags (bit0 needPin, bit1 needDate). */
    public byte[] advertisement() {
        byte[] a = new byte[29];
        a[0] = 0x1C;
        a[1] = (byte) type;
        System.arraycopy(HexUtil.intToBytes(serial, 4), 0, a, 2, 4);
        a[6] = (byte) counter;
        a[7] = (byte) ((needPin() ? 1 : 0) | (needDate() ? 2 : 0));
        return a;
    }

    /**
     * Sends a remote-copy event (§2.9) to the user who started the copy. remote, when given, is
     * type, subType, band, bandCh, frequency in hundredths of MHz, FM (1). Send it while the app
     * has no request outstanding.
     */
    public void sendCloneEvent(int event, int... remote) {
        byte[] frame;
        ShadowGattLink l;
        synchronized (this) {
            Slot s = copySlot < 0 ? null : slots[copySlot];
            byte[] plain = new byte[]{(byte) event};
            if (remote.length == 6) {
                plain = bytes(event, remote[0], remote[1], remote[2], remote[3], le(remote[4], 4), remote[5]);
                if (s != null) {
                    s.remoteType = remote[0];
                    s.remoteSubType = remote[1];
                    s.band = remote[2];
                    s.bandCh = remote[3];
                    s.freq = remote[4];
                    s.fm = remote[5] == 1;
                    s.als = event == 2 || s.als;
                }
            }
            if (s != null && (event == 1 || event == 4 || (event == 3 && s.remoteType == 27 && s.remoteSubType == 0))) s.cloned = true;
            if (copyUser == null || link == null) return;
            frame = seal(copyUser, 0x50, plain);
            l = link;
        }
        l.post(() -> l.indicate(frame));
    }

    // ---- link side -------------------------------------------------------------------------

    synchronized void attach(ShadowGattLink l) {
        ShadowGattLink old = link;
        link = l;
        if (old != null && old != l) old.lost(19);
    }

    synchronized void detach(ShadowGattLink l) {
        if (link == l) link = null;
    }

    /** One whole request from the app; returns the reply, or null for none. */
    synchronized byte[] handle(byte[] m) {
        if (m == null || m.length < 2) return null;
        return m[0] == (byte) 0x90 ? pairing(m[1], Arrays.copyOfRange(m, 2, m.length)) : secure(m);
    }

    protected byte[] pairing(int sub, byte[] a) {
        switch (sub) {
            case 1:
                try {
                    KeyPair kp = sh().generateKeyPair();
                    pendingLtk = sh().deriveKey16(sh().ecdhSecret(sh().parsePublicKey(a), kp.getPrivate()));
                    pendingSession = null;
                    ECPublicKey pub = (ECPublicKey) kp.getPublic();
                    return plain(0, fixed32(pub.getW().getAffineX()), fixed32(pub.getW().getAffineY()));
                } catch (Exception e) {
                    return plain(1);
                }
            case 2:
                if (pendingLtk == null || a.length < 8) return plain(1);
                byte[] b = random(8);
                pendingSession = sh().sha256Truncated(bytes(Arrays.copyOf(a, 8), b), 8);
                return plain(0, b);
            case 3:
                challenge = random(8);
                challengeFor = -1;
                return plain(0, challenge);
            case 4:
                if (!proofOk(a)) return plain(2);
                if (pendingSession == null) return plain(1);
                if (count(true) >= maxAdmins) return plain(9);
                return plain(0, le(newUser(true).id, 2));
            case 5: {
                if (pendingSession == null) return plain(1);
                byte[] t = openToken(a, sh().deriveCombinedKey(pendingLtk, pendingSession));
                int code = checkToken(t);
                if (code != 0) return plain(code);
                boolean admin = t[24] == 1;
                if (count(admin) >= (admin ? maxAdmins : maxUsers)) return plain(admin ? 9 : 8);
                User u = newUser(admin);
                applyToken(u, t);
                return plain(0, le(u.id, 2));
            }
            case 6: {
                User u = a.length < 34 ? null : user((int) le(a, 32, 2));
                if (!proofOk(a) || u == null) return plain(2);
                u.admin = true;
                return plain(0, le(u.id, 2));
            }
        }
        return plain(1);
    }

    /** Secure frame (§2.6): [grp] [CCM ‖ tag6] [userID LE16] [CC LE32]. */
    protected byte[] secure(byte[] m) {
        int grp = m[0] & 0xFF, n = m.length;
        User u = n < 14 ? null : user((int) le(m, n - 6, 2));
        byte[] p = null;
        long cc = 0;
        if (u != null && u.sessionKey != null) {
            cc = le(m, n - 4, 4);
            p = sh().aesCcmDecrypt(u.sessionKey, bytes(u.sessionId, le(cc, 4)), Arrays.copyOfRange(m, 1, n - 6),
                    bytes(le(u.id, 2), le(cc, 4), grp));
        }
        if (p == null || p.length == 0) return new byte[]{(byte) grp, (byte) 0xCE};
        if (cc <= u.lastCC) return seal(u, grp, new byte[]{(byte) 0xCC});
        u.lastCC = cc;
        if ((grp << 8 | p[0] & 0xFF) == lose && losses-- > 0) return null;
        commands.add(grp << 8 | p[0] & 0xFF);
        return seal(u, grp, command(u, grp, p[0] & 0xFF, Arrays.copyOfRange(p, 1, p.length)));
    }

    protected byte[] command(User u, int grp, int sub, byte[] a) {
        switch (grp << 8 | sub) {
            case 0x0101: case 0x0102: case 0x0103: case 0x0104: case 0x0105: case 0x0106: case 0x0108: case 0x0109:
            case 0x010A: case 0x010B: case 0x010C: case 0x010D: case 0x010E: case 0x010F:
                return slotCommand(u, sub, a);
            case 0x0702:
                return bytes(0, le(users.size(), 2), le(maxUsers, 2), le(count(true), 2), le(maxAdmins, 2));
            case 0x0703: {
                int i = (int) le(a, 0, 2);
                if (i >= users.size()) return new byte[]{1};
                User r = users.get(i);
                return bytes(0, le(r.id, 2), r.admin ? 1 : 0, le(r.tokenId, 2), r.options, r.actionMask, r.dayMask, le(r.tz, 2),
                        le(r.timeMask, 6), le(r.start, 4), le(r.hours, 2), r.name.getBytes(), 0);
            }
            case 0x0704: {
                User r = user((int) le(a, 0, 2));
                if (r == null || (r != u && !u.admin)) return new byte[]{1};
                r.name = new String(a, 2, a.length - 2);
                return new byte[]{0};
            }
            case 0x0705: {
                byte[] t = openToken(a, u.sessionKey);
                int code = checkToken(t);
                if (code != 0) return new byte[]{(byte) code};
                applyToken(u, t);
                return bytes(0, le(u.id, 2));
            }
            case 0x0706: {
                User r = user((int) le(a, 0, 2));
                if (r == null || !u.admin) return new byte[]{1};
                if (!r.admin) {
                    users.remove(r);
                    return new byte[]{0};
                }
                challenge = random(8);
                challengeFor = r.id;
                return bytes(1, challenge);
            }
            case 0x0707:
                return new byte[]{(byte) (u.admin && revoke(u, a) ? 0 : 1)};
            case 0x0708:
                return bytes(0, le(log.size(), 2));
            case 0x0709: {
                int i = (int) le(a, 0, 2);
                if (i >= log.size()) return new byte[]{1};
                LogEntry e = log.get(i);
                byte[] un = Arrays.copyOf(e.user.getBytes(), Math.min(25, e.user.getBytes().length));
                byte[] an = Arrays.copyOf(e.action.getBytes(), Math.min(25, e.action.getBytes().length));
                return bytes(0, le(e.epoch, 4), e.granted ? 1 : 0, Arrays.copyOf(un, 25), un.length, Arrays.copyOf(an, 25), an.length);
            }
            case 0x070A: {
                int id = a.length < 34 ? -1 : (int) le(a, 32, 2);
                boolean ok = u.admin && challengeFor == id && proofOk(a);
                if (ok) users.remove(user(id));
                return new byte[]{(byte) (ok ? 0 : 2)};
            }
            case 0x1001:
                setDate(le(a, 0, 4));
                return new byte[]{0};
            case 0x1002:
                if (a.length == 0 || a.length > 11) return new byte[]{1};
                name = new String(a);
                return new byte[]{0};
            case 0x1003:
                daylight = a.length > 0 && a[0] == 1;
                return new byte[]{0};
            case 0x100A:
                // code LE32 (0: master PIN), value LE32
                if (!u.admin || a.length < 8 || le(a, 0, 4) != 0) return new byte[]{1};
                pin = (int) le(a, 4, 4);
                return new byte[]{0};
            case 0x1101:
                return bytes(needDate() ? 7 : 0, le(getDate(), 4));
            case 0x14FF: {
                long h = (System.currentTimeMillis() - createdAt) / 3600000;
                int mask = 0;
                for (int i = 0; i < slots.length; i++) if (slots[i].cloned) mask |= 1 << i;
                return bytes(0, (int) (h / 8760), (int) (h % 8760 / 730), (int) (h % 730 / 24), (int) (h % 24), le(batteryMv / 1000, 2),
                        slots.length, mask, le(productionDate, 4), firmware, daylight ? 1 : 0, options, name.getBytes());
            }
        }
        return new byte[]{1};
    }

    protected byte[] slotCommand(User u, int sub, byte[] a) {
        int i = a.length == 0 ? 255 : a[0] & 0xFF;
        if (i >= slots.length) return new byte[]{1};
        Slot s = slots[i];
        switch (sub) {
            case 0x01:
                if (needDate()) return new byte[]{7};
                boolean ok = allowed(u, i);
                hold = a.length > 2 ? (int) le(a, 1, 2) : 0;
                log.add(new LogEntry(getDate(), ok, u.name, s.name));
                if (!ok) return new byte[]{1};
                counter = (counter + 1) & 0xFF;
                return bytes(0, counter, le(batteryMv, 2));
            case 0x02:
            case 0x03:
                copySlot = i;
                copyUser = u;
                return bytes(0, counter);
            case 0x04:
                if (needDate()) return new byte[]{7};
                s.sourceCC = u.lastCC;
                return new byte[]{0};
            case 0x08:
                s.name = new String(a, 1, a.length - 1);
                return bytes(0, counter);
            case 0x09:
                s.icon = a.length > 1 ? a[1] & 0xFF : 0;
                return bytes(0, counter);
            case 0x0A:
                slots[i] = new Slot();
                return bytes(0, counter);
            case 0x0B:
                return bytes(0, s.cloned ? 1 : 0, s.remoteType, s.remoteSubType, s.als ? 1 : 0, le(s.freq, 4), s.fm ? 1 : 0,
                        le(s.openingTime, 2), s.icon, s.name.getBytes());
        }
        return new byte[]{0};
    }

    /** User token limits: action mask, validity window, day and half-hour masks in the token's zone. */
    protected boolean allowed(User u, int slot) {
        if (u.admin) return true;
        long now = getDate(), local = now + (u.tz - 2000) * 36L;
        if ((u.actionMask >> slot & 1) == 0 || now < u.start || (u.hours != 0 && now >= u.start + u.hours * 3600L)) return false;
        int day = (int) ((local / 86400 + 3) % 7);
        return (u.dayMask >> day & 1) != 0 && (u.timeMask >> (local % 86400 / 1800) & 1) != 0;
    }

    /** 0 when the 33-byte token may be used, else the reply code. */
    protected int checkToken(byte[] t) {
        if (t == null || t.length != 33) return 1;
        User admin = user((int) le(t, 25, 2));
        if (admin == null || !admin.admin || !macOk(t, 27, admin.ltk) || (int) le(t, 3, 4) != serial) return 1;
        int id = (int) le(t, 1, 2);
        if (revokedTokens.contains(id) || tokenClaims.getOrDefault(id, 0) >= Math.max(1, t[17] & 0xFF)) return 6;
        return needDate() ? 7 : 0;
    }

    protected void applyToken(User u, byte[] t) {
        u.tokenId = (int) le(t, 1, 2);
        tokenClaims.merge(u.tokenId, 1, Integer::sum);
        u.admin = t[24] == 1;
        if (u.admin) return;
        u.actionMask = t[7] & 0xFF;
        u.dayMask = t[8] & 0xFF;
        u.tz = (int) le(t, 9, 2);
        u.timeMask = le(t, 11, 6);
        u.start = le(t, 18, 4);
        u.hours = (int) le(t, 22, 2);
    }

    /** 07/07: a raw 33-byte token (its issuing admin's MAC) or an encrypted revoke record (the sender's MAC). */
    protected boolean revoke(User u, byte[] a) {
        byte[] t = a.length == 33 ? a : openToken(a, u.sessionKey);
        if (t == null || (int) le(t, 3, 4) != serial) return false;
        if (t.length == 33) {
            User admin = user((int) le(t, 25, 2));
            if (admin == null || !macOk(t, 27, admin.ltk)) return false;
        } else if (t.length != 26 || t[0] != 1 || !macOk(t, 20, u.ltk)) {
            return false;
        }
        int id = (int) le(t, 1, 2);
        revokedTokens.add(id);
        users.removeIf(x -> x.tokenId == id && x != u);
        return true;
    }

    // ---- crypto and bytes ------------------------------------------------------------------

    protected User newUser(boolean admin) {
        User u = new User();
        u.id = nextUserId++;
        u.admin = admin;
        u.ltk = pendingLtk;
        u.sessionId = pendingSession;
        u.sessionKey = sh().deriveCombinedKey(pendingLtk, pendingSession);
        pendingLtk = pendingSession = null;
        users.add(u);
        return u;
    }

    protected int count(boolean admins) {
        int n = 0;
        for (User u : users) if (u.admin == admins) n++;
        return n;
    }

    /** PIN proof (§2.7.4) against the last challenge, which it uses up; no PIN set means PIN 0. */
    protected boolean proofOk(byte[] a) {
        byte[] c = challenge;
        challenge = null;
        return c != null && a.length >= 32 && Arrays.equals(Arrays.copyOf(a, 32), sh().derivePinKey(c, pin == null ? 0 : pin));
    }

    protected boolean macOk(byte[] t, int n, byte[] ltk) {
        return ltk != null && Arrays.equals(Arrays.copyOfRange(t, n, n + 6), sh().computeMac(Arrays.copyOf(t, n), sh().deriveMacKey(ltk)));
    }

    protected static byte[] openToken(byte[] enc, byte[] key) {
        return key == null || enc.length < 7 ? null : sh().aesCcmDecrypt(key, new byte[12], enc, new byte[7]);
    }

    /** Reply to a secure frame with CC' = stored CC + 1, under the user's id. */
    protected byte[] seal(User u, int grp, byte[] plain) {
        long cc = ++u.lastCC;
        byte[] c = sh().aesCcmEncrypt(u.sessionKey, bytes(u.sessionId, le(cc, 4)), plain, bytes(le(u.id, 2), le(cc, 4), grp));
        return bytes(grp, c, le(u.id, 2), le(cc, 4));
    }

    protected static byte[] plain(Object... parts) {
        Object[] all = new Object[parts.length + 1];
        all[0] = 0x90;
        System.arraycopy(parts, 0, all, 1, parts.length);
        return bytes(all);
    }

    protected static SecurityHelper sh() {
        if (Security.getProvider("SC") == null) Security.insertProviderAt(new BouncyCastleProvider(), 1);
        if (SecurityHelper.getInstance() == null) SecurityHelper.init();
        return SecurityHelper.getInstance();
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray(), r = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, r, 32 - n, n);
        return r;
    }

    static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> 8 * i);
        return b;
    }

    static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | (b[off + i] & 0xFF);
        return v;
    }

    /** Concatenates byte arrays and single bytes (ints). */
    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) o.writeBytes((byte[]) p);
            else o.write((Integer) p);
        }
        return o.toByteArray();
    }

    // ---- advertising -----------------------------------------------------------------------

    static ShadowBluetoothLeScanner scanner() {
        return Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    /** Keeps the scanner's held result fresh and hands it to running scans, on the main looper as Android does. */
    protected void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice dev = adapter.getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(dev)).setName(name);
        byte[] adv = advertisement();
        ScanResult r = new ScanResult(dev, ScanRecord.parseFromBytes(adv), rssi, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner sc = scanner();
        ReflectionHelpers.<Set<ScanResult>>getField(sc, "scanResults").removeIf(x -> x.getDevice().equals(dev));
        sc.addScanResult(r);
        ShadowBluetoothAdapter sa = Shadow.extract(adapter);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!IN_RANGE.containsValue(this)) return;
            for (ShadowBluetoothLeScanner.ScanParams p : sc.getActiveScans()) {
                List<ScanFilter> f = p.scanFilters();
                ScanCallback cb = p.scanCallback();
                if (cb != null && (f == null || f.isEmpty() || f.stream().anyMatch(x -> x.matches(r)))) {
                    cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                }
            }
            for (BluetoothAdapter.LeScanCallback cb : sa.getLeScanCallbacks()) cb.onLeScan(dev, rssi, adv);
        });
    }
}
