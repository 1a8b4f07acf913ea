/*
 * Checks the nano protocol-buffer classes in Messages: the exact bytes each type encodes to, and
 * decoding those bytes back to an equal message. It also covers how decoding treats unknown
 * fields, repeated fields and an end-group tag, and how equals and hashCode follow nested and
 * repeated fields. Expected bytes are written as space-separated hex, turned into arrays by bytes,
 * and roundTrip checks both directions against that one string.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import org.junit.Test;

public class MessagesTest {

    /**
     * Splits on any run of whitespace and parses each part in base 16, so "FF" is cast to the byte
     * -1.
     */
    private static byte[] bytes(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }

    /** Encodes message to the bytes worked out by hand and decodes them back into empty. */
    private static void roundTrip(MessageNano message, MessageNano empty, String hex) throws IOException {
        assertArrayEquals(bytes(hex), MessageNano.toByteArray(message));
        // mergeFrom fills the empty message in place; afterwards both equality and hashCode must
        // match the original, nested fields included.
        empty.mergeFrom(CodedInputByteBufferNano.newInstance(bytes(hex)));
        assertEquals(message, empty);
        assertEquals(message.hashCode(), empty.hashCode());
    }

    @Test
    public void eachMessageTypeEncodesToProtocolBufferBytesAndBack() throws IOException {
        Messages.Header header = new Messages.Header();
        header.kind = 2;
        header.label = "ab";
        header.enabled = true;
        header.values = new String[]{"x", "y"};
        roundTrip(header, new Messages.Header(), "08 02 12 02 61 62 18 01 22 01 78 22 01 79");

        Messages.Record record = new Messages.Record();
        record.code = 3;
        record.ok = false;
        record.text = "t";
        record.detail = "d";
        record.extra = "e";
        roundTrip(record, new Messages.Record(), "08 03 10 00 1A 01 74 22 01 64 2A 01 65");
        // reset clears every field, so a reused message starts empty
        assertEquals(new Messages.Header(), header.reset());
        assertEquals(new Messages.Record(), record.reset());

        Messages.Wrapper wrapper = new Messages.Wrapper();
        wrapper.header = new Messages.Header();
        wrapper.header.label = "h";
        wrapper.body = new Messages.Record();
        wrapper.body.code = 1;
        wrapper.enabled = false;
        wrapper.name = "n";
        roundTrip(wrapper, new Messages.Wrapper(), "0A 03 12 01 68 12 02 08 01 18 00 22 01 6E");

        Messages.Node node = new Messages.Node();
        // -1 checks a negative int32, which protocol buffers write as a ten-byte varint.
        node.index = -1;
        node.label = "L";
        node.child = new Messages.Wrapper();
        node.child.name = "c";
        roundTrip(node, new Messages.Node(),
                "08 FF FF FF FF FF FF FF FF FF 01 12 01 4C 1A 03 22 01 63");

        Messages.Group group = new Messages.Group();
        group.count = 1;
        group.title = "g";
        // A repeated message field with two elements, each with a different field set.
        group.items = new Messages.Wrapper[]{new Messages.Wrapper(), new Messages.Wrapper()};
        group.items[0].enabled = true;
        group.items[1].name = "w";
        group.visible = true;
        group.details = new Messages.Record();
        group.details.text = "r";
        roundTrip(group, new Messages.Group(),
                "08 01 12 01 67 1A 02 18 01 1A 03 22 01 77 20 01 2A 03 1A 01 72");

        Messages.Container container = new Messages.Container();
        container.version = 1;
        container.nodes = new Messages.Node[]{new Messages.Node()};
        container.nodes[0].index = 5;
        container.groups = new Messages.Group[]{new Messages.Group()};
        container.groups[0].title = "g";
        roundTrip(container, new Messages.Container(), "08 01 12 02 08 05 1A 03 12 01 67");
    }

    @Test
    public void decodingSkipsUnknownFieldsAndAppendsRepeatedFields() throws IOException {
        Messages.Header header = new Messages.Header();
        // "x"; unknown varint field 5; unknown string field 7; run "y" "z"; unknown kind 9; kind 4
        header.mergeFrom(CodedInputByteBufferNano.newInstance(bytes("22 01 78 28 05 3A 02 00 00 22 01 79 22 01 7A 08 09 08 04")));
        // A second merge appends to values rather than replacing them, and kind stays at 4.
        header.mergeFrom(CodedInputByteBufferNano.newInstance(bytes("08 09 22 01 77")));
        assertArrayEquals(new String[]{"x", "y", "z", "w"}, header.values);
        assertEquals(Integer.valueOf(4), header.kind);

        Messages.Container container = new Messages.Container();
        // Repeated message fields grow by one element per entry read, so separate entries for the
        // same field end up in one array.
        container.mergeFrom(CodedInputByteBufferNano.newInstance(bytes("12 02 08 01 1A 00 12 02 08 02 12 02 08 03")));
        assertEquals(3, container.nodes.length);
        assertEquals(Integer.valueOf(3), container.nodes[2].index);
        assertEquals(1, container.groups.length);

        // an end-group tag (field 1, wire type 4) stops the message; what was read is kept
        Messages.Record record = new Messages.Record();
        record.mergeFrom(CodedInputByteBufferNano.newInstance(bytes("08 02 0C 10 01")));
        assertEquals(Integer.valueOf(2), record.code);
        // ok stays null because reading stopped before it.
        assertNull(record.ok);
    }

    @Test
    public void equalityFollowsEveryFieldAndNestedMessages() {
        Messages.Wrapper a = new Messages.Wrapper();
        a.header = new Messages.Header();
        a.header.values = new String[]{"v"};
        Messages.Wrapper b = new Messages.Wrapper();
        b.header = new Messages.Header();
        b.header.values = new String[]{"v"};
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Arrays are compared element by element, so an extra element makes the messages unequal.
        b.header.values = new String[]{"v", "u"};
        assertNotEquals(a, b);
        b.header.values = new String[]{"v"};
        b.name = "n";
        assertNotEquals(a, b);
        // A Node and a Group with no fields set are still unequal, so equals also depends on the
        // class.
        assertNotEquals(new Messages.Node(), new Messages.Group());
    }
}
