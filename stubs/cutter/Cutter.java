/*
 * Plain stand-in for the film cutter's side of the command protocol (shared/jobs.md section C), written
 * from what the app sends and parses, not from any firmware. It keeps a cutter's state (machine ID,
 * cut counter, firmware version, machine type, speed, forces and calibration values), answers the
 * read commands, stores what the set commands carry, takes a cut file after "KZD;" and a firmware
 * image after "THUD<size>;", and logs every command it got. Transports feed it the bytes of a line:
 * WifiCutter (TCP on loopback) and, in tests, the Bluetooth peer over Robolectric's socket shadow.
 */
package cutter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Cutter {

    // what the cutter holds; a test or run may set them before the app connects
    public volatile String id = "2401150001";
    public volatile String version = "4.20";
    public volatile String font = "1";          // machine type, answered to GETFONT;
    public volatile String type = "1";          // traction wheel type, answered to GETTYPE;
    public volatile int count;                  // cuts since the last SETCOUNT;
    public volatile String speed = "500";
    public volatile String leftForce = "300";
    public volatile String rightForce = "300";
    public volatile String psc = "1,15";        // sensor on/off, delay
    public volatile String offX = "12";
    public volatile String offY = "8";
    public volatile String homeDist = "3.5";
    public volatile String yGap = "2.0";
    public volatile String rgb = "120,80,200";
    public volatile String fcomp = "5";
    public volatile String moving = "";         // jog command in force; "" once "@" stops the head

    private enum Mode { COMMAND, CUT, FIRMWARE }

    private final List<String> commands = new ArrayList<>();
    private final List<byte[]> cuts = new ArrayList<>();
    private byte[] firmware;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private Mode mode = Mode.COMMAND;
    private int firmwareLeft;

    /** Every command received, in order, as sent ("DEVID;", "@", "THUD11;", ...). */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** The files received after "KZD;". */
    public synchronized List<byte[]> cuts() {
        return new ArrayList<>(cuts);
    }

    /** The last firmware image taken after "THUD<size>;", or null. */
    public synchronized byte[] firmware() {
        return firmware;
    }

    /** Takes bytes from the line and returns what the cutter answers (often nothing). */
    public synchronized byte[] take(byte[] bytes, int off, int len) {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        for (int i = off; i < off + len; i++) {
            step(bytes[i], answer);
        }
        return answer.toByteArray();
    }

    /** The line has gone quiet: a cut file being received is complete. */
    public synchronized byte[] quiet() {
        if (mode != Mode.CUT || pending.size() == 0) return new byte[0];
        cuts.add(pending.toByteArray());
        count++;
        pending.reset();
        mode = Mode.COMMAND;
        return ascii("OK;");
    }

    private void step(byte b, ByteArrayOutputStream answer) {
        switch (mode) {
            case CUT:
                pending.write(b);
                return;
            case FIRMWARE:
                pending.write(b);
                if (--firmwareLeft == 0) {
                    byte[] r = flash(pending.toByteArray());
                    answer.write(r, 0, r.length);
                    pending.reset();
                    mode = Mode.COMMAND;
                }
                return;
            default:
                if (pending.size() == 0 && (b == '\r' || b == '\n' || b == ' ')) return;
                if (pending.size() == 0 && b == '@') {
                    command("@", answer);
                } else if (b == ';') {
                    String text = new String(pending.toByteArray(), StandardCharsets.US_ASCII);
                    pending.reset();
                    command(text, answer);
                } else {
                    pending.write(b);
                }
        }
    }

    private void command(String cmd, ByteArrayOutputStream answer) {
        commands.add(cmd.equals("@") ? cmd : cmd + ";");
        String value = cmd.contains(":") ? cmd.substring(cmd.indexOf(':') + 1) : "";
        String reply = null;
        switch (cmd.contains(":") ? cmd.substring(0, cmd.indexOf(':') + 1) : cmd) {
            case "DEVID": reply = "ID:" + id; break;
            case "GETVER": reply = "VER:" + version; break;
            case "GETTYPE": reply = "TYPE:" + type; break;
            case "GETFONT": reply = "FONT:" + font; break;
            case "GETCOUNT": reply = "COUNT:" + count; break;
            case "EHLO": reply = "ONLINE"; break;
            case "GETFCOMP": reply = "FCOMP:" + fcomp; break;
            case "GETPSC": reply = "PSC:" + psc; break;
            case "GETSPEED": reply = "V:" + speed; break;
            case "GETLFORCE": reply = "LF:" + leftForce; break;
            case "GETRFORCE": reply = "RF:" + rightForce; break;
            case "GETOFFPX": reply = "PX:" + offX; break;
            case "GETOFFPY": reply = "PY:" + offY; break;
            case "GETHOMEDIST": reply = "HOMEDIST:" + homeDist; break;
            case "GETYGAP": reply = "GAP:" + yGap; break;
            case "GETRGB": reply = "RGB:" + rgb; break;
            case "SETCOUNT": count = 0; break;
            case "SID:": id = value; break;
            case "SETFCOMP:": fcomp = value; break;
            case "SETPSC:": psc = value; break;
            case "SETSPEED:": speed = value; break;
            case "SETLFORCE:": leftForce = value; break;
            case "SETRFORCE:": rightForce = value; break;
            case "SETOFFPX:": offX = value; break;
            case "SETOFFPY:": offY = value; break;
            case "HOMEDIST:": homeDist = value; break;
            case "SETYGAP:": yGap = value; break;
            case "SETRGB:": rgb = value; break;
            case "KZMH1": case "KZMH2": case "KZMH3": case "KZMH4": moving = cmd; break;
            case "@": moving = ""; break;
            case "KZD": mode = Mode.CUT; break;
            default:
                if (cmd.startsWith("THUD")) {
                    firmwareLeft = Integer.parseInt(cmd.substring(4));
                    mode = Mode.FIRMWARE;
                }
                // KZMT; (laser), KZMLT; / KZMRT; (magnet tests) need no answer
        }
        if (reply != null) {
            byte[] r = ascii(reply + ";");
            answer.write(r, 0, r.length);
        }
    }

    /**
     * Takes a firmware image: "THD", the board type, the version as two BCD bytes (0x04 0x20 is 4.20),
     * then the code. Answers "OK;", or "NG;" for bytes that are no image.
     */
    private byte[] flash(byte[] image) {
        if (image.length < 6 || image[0] != 'T' || image[1] != 'H' || image[2] != 'D') return ascii("NG;");
        firmware = image;
        version = Integer.toHexString(image[4] & 0xff) + "." + String.format("%02x", image[5] & 0xff);
        return ascii("OK;");
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
