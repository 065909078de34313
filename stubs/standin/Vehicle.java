/*
 * Stand-in for the vehicle: its Bluetooth key module, which no test machine has. A simulated
 * peripheral of the EasyBLE stand-in, provisioned by the key server stand-in with a key's material
 * (VIN, key bytes, user master key). It advertises the key's iBeacon, echoes the wake-up, runs its
 * side of the SDK's handshake (exchange, identity, auth key, session key), computing each reply
 * from what the phone sent, and answers control (0101) and transmission (0102) frames under the
 * session key. It keeps its auth key, so a reconnect takes the SDK's fast path.
 */
package standin;

import com.calleza.basealgorithm.algorithm.util.AESUtil;
import com.calleza.basealgorithm.algorithm.util.HMACUtil;
import com.calleza.basealgorithm.algorithm.util.SHAUtil;
import com.calleza.basealgorithm.util.CRCUtil;
import com.calleza.basealgorithm.util.SdkConfigs;
import com.calleza.basealgorithm.util.SdkTools;
import com.calleza.blekeylib.util.SlipUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.wandersnail.ble.Peripheral;

public class Vehicle extends Peripheral {

    private static final Map<String, Vehicle> VEHICLES = new HashMap<>();
    private static final byte SLIP_END = (byte) 0xC0;

    private final byte[] vin;
    private final byte[] dk;
    private final byte[] communicationKey;
    private final byte[] identityKey;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean answering = true;
    private int maxMtu = super.getMaxMtu();
    // kept across connections: the auth key agreed in the last full handshake
    private byte[] authKey;
    // one connection's handshake values
    private byte[] mobileId, rand1, rand2, sessionKey;

    private Vehicle(String vin, byte[] dk, byte[] userMasterKey) {
        super(address(vin));
        this.vin = vin.getBytes(StandardCharsets.UTF_8);
        this.dk = dk.clone();
        this.communicationKey = Arrays.copyOfRange(userMasterKey, 0, 16);
        this.identityKey = Arrays.copyOfRange(userMasterKey, 16, 32);
    }

    /** Registers the vehicle of a newly issued key, in place of the one it had before. */
    public static synchronized void provision(String vin, byte[] dk, byte[] userMasterKey) {
        Vehicle vehicle = new Vehicle(vin, dk, userMasterKey);
        Vehicle old = VEHICLES.put(vin, vehicle);
        if (old != null) Peripheral.unregister(old);
        Peripheral.register(vehicle);
    }

    public static synchronized Vehicle get(String vin) {
        return VEHICLES.get(vin);
    }

    /** The vehicles provisioned so far, all in range. */
    public static synchronized List<Vehicle> all() {
        return new ArrayList<>(VEHICLES.values());
    }

    /** The address a VIN's vehicle has: the first six bytes of SHA-256(VIN). */
    public static String address(String vin) {
        byte[] hash = SHAUtil.Instance.BCSHA256(vin.getBytes(StandardCharsets.UTF_8));
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 6; i++) address.append(i == 0 ? "" : ":").append(String.format("%02X", hash[i]));
        return address.toString();
    }

    /** A vehicle that doesn't answer: connecting fails, and frames sent to it get no reply. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    @Override
    public boolean isAnswering() {
        return answering;
    }

    /** The largest MTU the vehicle grants; below 23 it refuses MTU requests. */
    public void setMaxMtu(int maxMtu) {
        this.maxMtu = maxMtu;
    }

    @Override
    public int getMaxMtu() {
        return maxMtu;
    }

    /** iBeacon data: 02 15, UUID = VIN[9..16] + HMAC-SHA256(K_comm, VIN)[24..31], major 1, minor 1, power. */
    @Override
    public byte[] getManufacturerData(int manufacturerId) {
        if (manufacturerId != 0x004C) return null;
        byte[] data = {0x02, 0x15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x00, 0x01, 0x00, 0x01, (byte) 0xC5};
        System.arraycopy(vin, 9, data, 2, 8);
        System.arraycopy(HMACUtil.INSTANCE.encodeHmac(vin, communicationKey), 24, data, 10, 8);
        return data;
    }

    @Override
    protected void onConnect() {
        received.reset();
        mobileId = rand1 = rand2 = sessionKey = null;
    }

    /** Collects SLIP packets across writes; each closing C0 ends one. */
    @Override
    protected void onWrite(UUID service, UUID characteristic, byte[] chunk) {
        for (byte b : chunk) {
            if (b != SLIP_END) {
                received.write(b);
            } else if (received.size() > 0) {
                byte[] packet = SlipUtil.unpackSLIP(received.toByteArray());
                received.reset();
                if (answering) answer(packet);
            }
        }
    }

    private void answer(byte[] packet) {
        if (Arrays.equals(packet, wakeUp())) {
            notifyCentral(SlipUtil.packSLIPPage(packet));
            return;
        }
        int n = packet.length;
        if (n < 29 || packet[0] != (byte) 0xFE || packet[1] != 0x01
                || !Arrays.equals(Arrays.copyOfRange(packet, 2, 18), Arrays.copyOfRange(dk, 0, 16))
                || !Arrays.equals(CRCUtil.getCRC32(Arrays.copyOfRange(packet, 0, n - 4)), Arrays.copyOfRange(packet, n - 4, n))) {
            return;
        }
        int cmdId = ((packet[21] & 0xFF) << 8) | (packet[22] & 0xFF);
        int nseq = (((packet[23] & 0xFF) << 8) | (packet[24] & 0xFF)) + 1;
        byte[] data = Arrays.copyOfRange(packet, 25, n - 4);
        switch (cmdId) {
            case 0x0002: { // exchange: mobileId 32, rand1 8, dkId 16, authState 1, calibration 20
                byte[] plain = decrypt(data, communicationKey);
                if (plain == null || plain.length < 57) return;
                mobileId = Arrays.copyOfRange(plain, 0, 32);
                rand1 = Arrays.copyOfRange(plain, 32, 40);
                rand2 = SdkTools.getRand(8);
                byte authState = (byte) (plain[56] == 1 && authKey != null ? 1 : 0);
                byte[] reply = encrypt(concat(vin, rand2, new byte[]{authState}), communicationKey);
                send(0x0002, nseq, concat(reply, new byte[]{dk[16]}));
                break;
            }
            case 0x0003: { // identity: VIN 17, rand2 8; answered with the phone the key was issued to
                byte[] plain = decrypt(data, identityKey);
                if (mobileId == null || !Arrays.equals(plain, concat(vin, rand2))) return;
                send(0x0003, nseq, encrypt(Arrays.copyOfRange(dk, 49, 81), identityKey));
                break;
            }
            case 0x0004: { // the digital key itself; answered with the auth key's hash
                if (mobileId == null || !Arrays.equals(decrypt(data, identityKey), dk)) return;
                byte[] t0 = Arrays.copyOfRange(dk, 45, 47);
                authKey = Arrays.copyOf(HMACUtil.INSTANCE.encodeHmac(
                        concat(mobileId, rand1, vin, rand2, t0, Arrays.copyOfRange(dk, 0, 16)), identityKey), 16);
                send(0x0005, nseq, encrypt(Arrays.copyOf(SHAUtil.Instance.BCSHA256(authKey), 16), identityKey));
                break;
            }
            case 0x0006: { // session key: phone's mk1 32, vehicle's vk2 32
                byte[] mk1 = authKey == null ? null : decrypt(data, authKey);
                if (mobileId == null || mk1 == null || mk1.length != 32) return;
                byte[] vk2 = SdkTools.getRand32();
                sessionKey = Arrays.copyOf(HMACUtil.INSTANCE.encodeHmac(
                        concat(mk1, vk2, Arrays.copyOfRange(vin, 1, 17), mobileId), authKey), 16);
                send(0x0006, nseq, encrypt(vk2, authKey));
                break;
            }
            case 0x0007: { // the phone proves the session key; no reply
                if (sessionKey == null || !Arrays.equals(decrypt(data, authKey),
                        Arrays.copyOf(SHAUtil.Instance.BCSHA256(sessionKey), 16))) sessionKey = null;
                break;
            }
            case 0x0101:   // control: mask 2 + command; answered with the command's sub-command and its new state
            case 0x0102: { // transmission: data, answered with the data
                byte[] plain = sessionKey == null ? null : decrypt(data, sessionKey);
                if (plain == null) return;
                byte[] command = cmdId == 0x0101 ? Arrays.copyOfRange(plain, Math.min(2, plain.length), plain.length) : plain;
                if (command.length > 0) send(cmdId, nseq, encrypt(command, sessionKey));
                break;
            }
            default:
        }
    }

    /** W6 = SHA-256((H[1..15] + H[0]) xor H[16..31])[26..31], with H = SHA-256(VIN). */
    private byte[] wakeUp() {
        byte[] h = SHAUtil.Instance.BCSHA256(vin);
        byte[] x = new byte[16];
        for (int i = 0; i < 16; i++) x[i] = (byte) (h[(i + 1) % 16] ^ h[16 + i]);
        return Arrays.copyOfRange(SHAUtil.Instance.BCSHA256(x), 26, 32);
    }

    /** FE 01, dkId, 01, length, cmdId, nseq, payload, CRC-32; sent as one SLIP packet. */
    private void send(int cmdId, int nseq, byte[] payload) {
        byte[] frame = new byte[25 + payload.length];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x01;
        System.arraycopy(dk, 0, frame, 2, 16);
        frame[18] = 0x01;
        System.arraycopy(SdkTools.intTo2Byte(frame.length), 0, frame, 19, 2);
        System.arraycopy(SdkTools.intTo2Byte(cmdId), 0, frame, 21, 2);
        System.arraycopy(SdkTools.intTo2Byte(nseq), 0, frame, 23, 2);
        System.arraycopy(payload, 0, frame, 25, payload.length);
        notifyCentral(SlipUtil.packSLIPPage(concat(frame, CRCUtil.getCRC32(frame))));
    }

    private static byte[] encrypt(byte[] plain, byte[] key) {
        return AESUtil.INSTANCE.encryptCBC(plain, key, SdkConfigs.IV);
    }

    private static byte[] decrypt(byte[] data, byte[] key) {
        return AESUtil.INSTANCE.decryptCBC(data, key, SdkConfigs.IV);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
