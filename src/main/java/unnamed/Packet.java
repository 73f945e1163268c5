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

    // a slot index or count written without a width named: an int
    public void write(int v) throws Exception {
        this.writeInt(v);
    }

    // The item windows' fields, each at its width: a container (kind, key) and a count as a byte,
    // a slot and a template id as a short, an amount of money as an int.
    public void writeKind(int v) throws Exception {
        this.writeByte(v);
    }

    public void writeKey(int v) throws Exception {
        this.writeByte(v);
    }

    public void writeCount(int v) throws Exception {
        this.writeByte(v);
    }

    public void writeSlot(int v) throws Exception {
        this.writeShort(v);
    }

    public void writeId(int v) throws Exception {
        this.writeShort(v);
    }

    public void writeAmount(int v) throws Exception {
        this.writeInt(v);
    }

    public void writeValue(int v) throws Exception {
        this.writeInt(v);
    }

    public void writeBool(boolean v) throws Exception {
        this.writeBoolean(v);
    }

    public void writeByte(int v) throws Exception {
        this.writer.writeByte(v);
    }

    public void writeShort(int v) throws Exception {
        this.writer.writeShort(v);
    }

    public void writeBoolean(boolean v) throws Exception {
        this.writer.writeBoolean(v);
    }

    public void writeLong(long v) throws Exception {
        this.writer.writeLong(v);
    }

    // Readers for records read field by field; a short payload throws (unchecked), so the reader's
    // try/catch around optional trailing fields still sees the end of the record.
    public byte readByte() {
        try { return this.reader.readByte(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public int readUnsignedByte() {
        try { return this.reader.readUnsignedByte(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public short readShort() {
        try { return this.reader.readShort(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public int readInt() {
        try { return this.reader.readInt(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public long readLong() {
        try { return this.reader.readLong(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public boolean readBoolean() {
        try { return this.reader.readBoolean(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    public String readString() {
        try { return this.reader.readUTF(); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    // A record saved in the data folder, read like an incoming message; null when none is saved.
    public static Packet open(String name) {
        byte[] data = Config.read(name);
        return data == null ? null : new Packet((byte)0, data);
    }

    // Saves what was written as a record of the data folder.
    public void save(String name) {
        Config.write(name, this.buffer.toByteArray());
    }

    // Keeps what was written as a record of the data folder (a local record, not a message).
    public void saveRecord(String name) {
        Config.write(name, this.getPayload());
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
