package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message: a command byte and a payload written and read with Data streams.
 */
public class Packet {
    public byte command;
    public ByteArrayOutputStream buffer;
    public DataOutputStream writer;
    public DataInputStream reader;
    public byte[] payload;

    public Packet(byte command) {
        this.command = command;
        this.buffer = new ByteArrayOutputStream();
        this.writer = new DataOutputStream(this.buffer);
    }

    // An incoming message, read from its payload.
    public Packet(byte command, byte[] payload) {
        this.command = command;
        this.payload = payload;
        this.reader = new DataInputStream(new ByteArrayInputStream(payload));
    }

    public static Packet create(byte command) {
        return new Packet(command);
    }

    public void writeString(String s) throws Exception {
        this.writer.writeUTF(s == null ? "" : s);
    }

    public void writeInt(int v) throws Exception {
        this.writer.writeInt(v);
    }

    public void writeByte(int v) throws Exception {
        this.writer.writeByte(v);
    }

    public byte[] getPayload() {
        return this.payload != null ? this.payload : this.buffer.toByteArray();
    }

    public void send() {
        ActionSender.getInstance().send(this);
    }

    public void close() {
        try {
            if (this.writer != null) {
                this.writer.close();
            }
            if (this.reader != null) {
                this.reader.close();
            }
        }
        catch (Exception e) {
            Log.logException(e);
        }
    }
}
