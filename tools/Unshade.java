/*
 * Copies a jar entry by entry, passing non-class entries through untouched and rewriting each
 * class file's constant pool so string constants lose the relocated package prefix. main drives
 * the zip loop and hands class bytes to rewriteClass, which walks the pool, edits only Utf8
 * entries and copies everything after the pool verbatim.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build tool: the registry's kotlin-android-extensions compiler plugin is built for
 * kotlin-compiler-embeddable, which relocates com.intellij under org.jetbrains.kotlin. The
 * kotlin-maven-plugin runs the plain compiler, so this copies the jar with that relocation undone
 * in every class file's constant pool. Usage: java Unshade.java in.jar out.jar
 */
public class Unshade {
    /**
     * Covers both the slash form used in descriptors and the dotted form, each applied in order as
     * a literal replace over every Utf8 constant.
     */
    private static final String[][] RELOCATIONS = {
        {"org/jetbrains/kotlin/com/intellij/", "com/intellij/"},
        {"org.jetbrains.kotlin.com.intellij.", "com.intellij."},
    };

    public static void main(String[] args) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // Only the entry name is carried over, so timestamps and other entry metadata are
            // dropped.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (entry.getName().endsWith(".class")) bytes = rewriteClass(bytes);
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    private static byte[] rewriteClass(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        // Magic number, then the minor and major version, copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool slots run from 1 to count minus one.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    byte[] utf = new byte[in.readUnsignedShort()];
                    in.readFully(utf);
                    // ISO-8859-1 maps each byte to one char and back, so the modified UTF-8 bytes
                    // survive except where the ASCII prefixes match;
                    // Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement; loses 21 bytes and gets
                    // its new length.
                    String text = new String(utf, StandardCharsets.ISO_8859_1);
                    for (String[] relocation : RELOCATIONS) text = text.replace(relocation[0], relocation[1]);
                    byte[] changed = text.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(changed.length);
                    out.write(changed);
                    break;
                case 5: case 6:
                    copy(in, out, 8);
                    // Long and double constants take two pool slots, so the index skips the
                    // second.
                    i++;
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    copy(in, out, 4);
                    break;
                case 15:
                    copy(in, out, 3);
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    copy(in, out, 2);
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // The number and order of pool entries never change, so every pool index stays valid and
        // the rest of the class is copied as is.
        out.write(in.readAllBytes());
        out.flush();
        return buffer.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, int length) throws IOException {
        byte[] part = new byte[length];
        in.readFully(part);
        out.write(part);
    }
}
