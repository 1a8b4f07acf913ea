/*
 * Six message types read and write the protocol buffer wire format through the nano runtime.
 * Header and Record hold only scalars and strings. Wrapper holds one of each plus two scalars,
 * Node holds a Wrapper, Group holds an array of Wrappers and a Record, and Container holds arrays
 * of Node and Group. Every type follows the same cycle: the constructor calls reset to clear all
 * fields, mergeFrom reads tags until 0 and dispatches on each one, writeTo emits the set fields in
 * field-number order, and computeSerializedSize must add up exactly those bytes. A null scalar or
 * nested message means the field is absent, so it is neither written nor counted. Repeated fields
 * grow on every parse, so call reset before reusing an object whose old contents must not carry
 * over.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The interface serves only as a namespace. Its member classes are implicitly public and static,
 * so callers create them as Messages.Header and so on without an enclosing instance.
 */
public interface Messages {

    /**
     * Leaf message with three optional scalars and one repeated string field, numbered 1 to 4. A
     * wire tag is the field number times 8 plus the wire type (0 for varints, 2 for
     * length-delimited data), which gives 8, 18, 24 and 34. Boxed types let null mean "absent",
     * and writeTo, computeSerializedSize, equals and hashCode all rely on that.
     */
    final class Header extends MessageNano {
        /**
         * After parsing this holds only 0 to 6, because mergeFrom drops other values. A value
         * assigned directly from code is not filtered and is written as it stands.
         */
        public Integer kind;
        public String label;
        public Boolean enabled;
        /**
         * reset sets this to the library's shared empty array rather than null. mergeFrom still
         * accepts null and treats it as zero existing entries.
         */
        public String[] values;

        public Header() {
            // Starting from reset puts every field in its absent state, so a new Header
            // contributes no bytes of its own until a field is set.
            reset();
        }

        /**
         * Returns this so the call can be chained. Without a reset, mergeFrom adds onto whatever
         * the object already holds.
         */
        public Header reset() {
            this.kind = null;
            this.label = null;
            this.enabled = null;
            this.values = WireFormatNano.EMPTY_STRING_ARRAY;
            // -1 marks the cached size as not yet computed, so the next size query recounts
            // instead of reusing a figure taken before the fields changed.
            this.cachedSize = -1;
            return this;
        }

        /**
         * Loops until readTag returns 0, which marks the end of the input or of the enclosing
         * message's length limit. Each field seen either overwrites a scalar or appends to values,
         * so calling this on a filled object merges rather than replaces.
         */
        public Header mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    default:
                        // Unknown tags are skipped. If parseUnknownField returns false,
                        // parsing stops here and the fields read so far are kept.
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            continue;
                        }
                        return this;
                    // Tag 8 is field 1 as a varint. For example, an incoming 4 is stored, but a 9
                    // is read and dropped, leaving kind as it was before (null on a fresh object).
                    case 8:
                        int value = input.readInt32();
                        // Unknown enum values are ignored
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                this.kind = value;
                                break;
                        }
                        break;
                    // Tag 18 is field 2 as a length-delimited string. A later occurrence replaces
                    // an earlier one, so the last label in the stream wins.
                    case 18:
                        this.label = input.readString();
                        break;
                    case 24:
                        // Tag 24 is field 3 as a varint. As with label, the last value read wins.
                        this.enabled = input.readBool();
                        break;
                    case 34:
                        // getRepeatedFieldArrayLength counts how many consecutive entries carry
                        // tag 34, starting with the one whose tag was just read. It then rewinds
                        // the input to that first value, so the loop below reads it first.
                        int length = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        int index = this.values == null ? 0 : this.values.length;

                        // Append to the existing values, reading the tag between elements
                        String[] newValues = new String[index + length];
                        if (index != 0) {
                            System.arraycopy(this.values, 0, newValues, 0, index);
                        }
                        // Example: with one existing value and a run of two, newValues has three
                        // slots. Slot 0 is copied, the loop fills slot 1 and consumes the
                        // following tag 34, and slot 2 is filled after the loop without reading a
                        // tag. The next, unrelated tag is then left for the outer while.
                        for (; index < newValues.length - 1; index++) {
                            newValues[index] = input.readString();
                            input.readTag();
                        }
                        newValues[index] = input.readString();
                        // values is replaced only after every element has been read, so if a read
                        // throws, it keeps its earlier array.
                        this.values = newValues;
                        break;
                }
            }

            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending field-number order. computeSerializedSize must add
            // up exactly what this method writes.
            if (this.kind != null) {
                output.writeInt32(1, this.kind.intValue());
            }
            if (this.label != null) {
                output.writeString(2, this.label);
            }
            if (this.enabled != null) {
                output.writeBool(3, this.enabled.booleanValue());
            }
            // Null slots in values are skipped, both here and in computeSerializedSize, so they
            // never reach the output.
            if (this.values != null && this.values.length > 0) {
                for (int i = 0; i < this.values.length; i++) {
                    String element = this.values[i];
                    if (element != null) {
                        output.writeString(4, element);
                    }
                }
            }
            // The base class's part is written after all known fields.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base class's figure and adds each set field with the same field
            // numbers and value types that writeTo uses, so the two totals stay equal.
            int size = super.computeSerializedSize();
            if (this.kind != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.kind.intValue());
            }
            if (this.label != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.label);
            }
            if (this.enabled != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.enabled.booleanValue());
            }
            if (this.values != null && this.values.length > 0) {
                int count = 0;
                int total = 0;
                for (int i = 0; i < this.values.length; i++) {
                    String element = this.values[i];
                    if (element != null) {
                        count++;
                        total += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                // Field 4 gives tag 34, which fits in one varint byte, so the tag overhead is
                // exactly one byte per non-null element. Example: values {"ab", "c"} give no-tag
                // sizes of 3 and 2 (one length byte plus the characters). That is a total of 5,
                // plus 2 tag bytes, so 7 bytes in all.
                size += total + 1 * count;
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Header)) {
                return false;
            }
            Header other = (Header) o;
            // Two boxed fields are equal when both are null or both hold equal values. The first
            // mismatch returns false without checking the later fields.
            if (this.kind == null) {
                if (other.kind != null) {
                    return false;
                }
            } else if (!this.kind.equals(other.kind)) {
                return false;
            }
            if (this.label == null) {
                if (other.label != null) {
                    return false;
                }
            } else if (!this.label.equals(other.label)) {
                return false;
            }
            if (this.enabled == null) {
                if (other.enabled != null) {
                    return false;
                }
            } else if (!this.enabled.equals(other.enabled)) {
                return false;
            }
            // The arrays are compared through InternalNano, so the same helper is used as in
            // hashCode.
            return InternalNano.equals(this.values, other.values);
        }

        @Override
        public int hashCode() {
            // 527 is 17 times 31. Mixing in the class name usually separates messages of different
            // types that hold the same field values. Each field then folds in with the
            // multiply-by-31 step, and null adds 0.
            int result = getClass().getName().hashCode() + 527;
            // kind adds its own int value, so kind 0 and an absent kind both add 0 at this step.
            // equals still tells the two apart.
            result = result * 31 + (this.kind == null ? 0 : this.kind.intValue());
            result = result * 31 + (this.label == null ? 0 : this.label.hashCode());
            result = result * 31 + (this.enabled == null ? 0 : this.enabled.hashCode());
            result = result * 31 + InternalNano.hashCode(this.values);
            return result;
        }
    }

    /**
     * Holds five optional fields, numbered 1 to 5. The same null rules apply as in Header.
     */
    final class Record extends MessageNano {
        /**
         * After parsing this holds only 0 to 4, because mergeFrom drops other values. Direct
         * assignment is not filtered.
         */
        public Integer code;
        public Boolean ok;
        public String text;
        public String detail;
        public String extra;

        public Record() {
            reset();
        }

        public Record reset() {
            this.code = null;
            this.ok = null;
            this.text = null;
            this.detail = null;
            this.extra = null;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Uses the same tag loop as Header.mergeFrom, but all five fields are scalars, so a
         * repeated tag simply overwrites the earlier value.
         */
        public Record mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            continue;
                        }
                        return this;
                    // Example: an incoming 3 is stored, while a 5 or a -1 is read and dropped,
                    // keeping any earlier code.
                    case 8:
                        int value = input.readInt32();
                        // Unknown enum values are ignored
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                this.code = value;
                                break;
                        }
                        break;
                    // 16 is field 2 as a varint. 26, 34 and 42 are fields 3 to 5 as
                    // length-delimited strings.
                    case 16:
                        this.ok = input.readBool();
                        break;
                    case 26:
                        this.text = input.readString();
                        break;
                    case 34:
                        this.detail = input.readString();
                        break;
                    case 42:
                        this.extra = input.readString();
                        break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in the order 1 to 5, the same order in which
            // computeSerializedSize adds them.
            if (this.code != null) {
                output.writeInt32(1, this.code.intValue());
            }
            if (this.ok != null) {
                output.writeBool(2, this.ok.booleanValue());
            }
            if (this.text != null) {
                output.writeString(3, this.text);
            }
            if (this.detail != null) {
                output.writeString(4, this.detail);
            }
            if (this.extra != null) {
                output.writeString(5, this.extra);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code.intValue());
            }
            if (this.ok != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.ok.booleanValue());
            }
            if (this.text != null) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.text);
            }
            if (this.detail != null) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.detail);
            }
            if (this.extra != null) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.extra);
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Record)) {
                return false;
            }
            Record other = (Record) o;
            if (this.code == null) {
                if (other.code != null) {
                    return false;
                }
            } else if (!this.code.equals(other.code)) {
                return false;
            }

            if (this.ok == null) {
                if (other.ok != null) {
                    return false;
                }
            } else if (!this.ok.equals(other.ok)) {
                return false;
            }

            if (this.text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!this.text.equals(other.text)) {
                return false;
            }

            if (this.detail == null) {
                if (other.detail != null) {
                    return false;
                }
            } else if (!this.detail.equals(other.detail)) {
                return false;
            }

            if (this.extra == null) {
                if (other.extra != null) {
                    return false;
                }
            } else if (!this.extra.equals(other.extra)) {
                return false;
            }

            // All five fields matched. Unlike Header, this type has no array to compare.
            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same scheme as Header.hashCode over the same five fields that equals
            // checks, so two Records that are equal also hash alike.
            int result = getClass().getName().hashCode() + 527;
            result = result * 31 + (this.code == null ? 0 : this.code.intValue());
            result = result * 31 + (this.ok == null ? 0 : this.ok.hashCode());
            result = result * 31 + (this.text == null ? 0 : this.text.hashCode());
            result = result * 31 + (this.detail == null ? 0 : this.detail.hashCode());
            result = result * 31 + (this.extra == null ? 0 : this.extra.hashCode());
            return result;
        }
    }

    /**
     * Holds a nested Header and Record plus two scalars. Equality and hashing recurse into the
     * nested messages.
     */
    final class Wrapper extends MessageNano {
        /**
         * Shared zero-length array handed out by emptyArray. Group.reset stores it in Group.items,
         * so every reset Group refers to this one instance, and that cannot be changed because it
         * has no slots.
         */
        private volatile static Wrapper[] EMPTY_ARRAY;
        public Header header;
        public Record body;
        public Boolean enabled;
        public String name;

        public Wrapper() {
            reset();
        }

        public static Wrapper[] emptyArray() {
            // Double-checked creation of one shared zero-length array. The field is volatile so
            // that other threads see the array fully built. InternalNano.LAZY_INIT_LOCK is
            // shared with the other message types.
            if (EMPTY_ARRAY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY_ARRAY == null) {
                        EMPTY_ARRAY = new Wrapper[0];
                    }
                }
            }
            return EMPTY_ARRAY;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2 as length-delimited nested messages. readMessage reads
         * the length prefix and runs the nested mergeFrom within that limit.
         */
        public Wrapper mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            continue;
                        }
                        return this;
                    case 10:
                        // A repeated field-1 entry merges into the existing header instead of
                        // replacing it. Its fields are combined by Header.mergeFrom.
                        if (this.header == null) {
                            this.header = new Header();
                        }
                        input.readMessage(this.header);
                        break;
                    // body follows the same merging rule: two field-2 entries combine into one
                    // Record, and the later scalars win.
                    case 18:
                        if (this.body == null) {
                            this.body = new Record();
                        }
                        input.readMessage(this.body);
                        break;
                    // Tag 24 is field 3 as a varint and tag 34 is field 4 as a string. Both are
                    // plain overwrites.
                    case 24:
                        this.enabled = input.readBool();
                        break;
                    case 34:
                        this.name = input.readString();
                        break;
                }
            }
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.header != null) {
                // writeMessage writes the nested message's length before its bytes, taken from
                // that message's cached size. computeMessageSize in computeSerializedSize updates
                // the cached size when the enclosing size is computed.
                output.writeMessage(1, this.header);
            }
            if (this.body != null) {
                output.writeMessage(2, this.body);
            }
            if (this.enabled != null) {
                output.writeBool(3, this.enabled.booleanValue());
            }
            if (this.name != null) {
                output.writeString(4, this.name);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.header != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.header);
            }
            if (this.body != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.body);
            }
            if (this.enabled != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.enabled.booleanValue());
            }
            if (this.name != null) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.name);
            }
            return size;
        }

        /**
         * Unlike the arrays in Header and Group, header and body become null rather than empty
         * messages. A reset Wrapper therefore writes nothing for fields 1 and 2 until one is
         * assigned.
         */
        public Wrapper reset() {
            this.header = null;
            this.body = null;
            this.enabled = null;
            this.name = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Wrapper)) {
                return false;
            }
            Wrapper other = (Wrapper) o;
            // Nested messages are compared with their own equals, so two Wrappers match only when
            // every field of the nested Header and Record also matches, including Header's values
            // array.
            if (this.header == null) {
                if (other.header != null) {
                    return false;
                }
            } else if (!this.header.equals(other.header)) {
                return false;
            }
            if (this.body == null) {
                if (other.body != null) {
                    return false;
                }
            } else if (!this.body.equals(other.body)) {
                return false;
            }
            if (this.enabled == null) {
                if (other.enabled != null) {
                    return false;
                }
            } else if (!this.enabled.equals(other.enabled)) {
                return false;
            }
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!this.name.equals(other.name)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = getClass().getName().hashCode() + 527;
            // Folds in the nested hashCode values, so the result depends on every field reached
            // through header and body, in step with equals.
            result = result * 31 + (this.header == null ? 0 : this.header.hashCode());
            result = result * 31 + (this.body == null ? 0 : this.body.hashCode());
            result = result * 31 + (this.enabled == null ? 0 : this.enabled.hashCode());
            result = result * 31 + (this.name == null ? 0 : this.name.hashCode());
            return result;
        }
    }

    /**
     * Message with an int, a string and a nested Wrapper as fields 1 to 3, on tags 8, 18 and 26.
     * Container holds arrays of it.
     */
    final class Node extends MessageNano {
        /**
         * A shared empty array built lazily, as in Wrapper. Container.reset stores it in
         * Container.nodes.
         */
        private volatile static Node[] EMPTY_ARRAY;
        public Integer index;
        public String label;
        public Wrapper child;

        public Node() {
            reset();
        }

        public static Node[] emptyArray() {
            if (EMPTY_ARRAY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY_ARRAY == null) {
                        EMPTY_ARRAY = new Node[0];
                    }
                }
            }
            return EMPTY_ARRAY;
        }

        public Node mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            continue;
                        }
                        return this;
                    case 8:
                        // Unlike the enum fields in Header and Record, every int32 value is
                        // stored here without filtering.
                        this.index = input.readInt32();
                        break;
                    case 18:
                        this.label = input.readString();
                        break;
                    // Tag 26 is field 3, a nested Wrapper. Repeated entries merge into the one
                    // child, as in Wrapper.mergeFrom.
                    case 26:
                        if (this.child == null) {
                            this.child = new Wrapper();
                        }
                        input.readMessage(this.child);
                        break;
                }
            }

            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.index != null) {
                output.writeInt32(1, this.index.intValue());
            }
            if (this.label != null) {
                output.writeString(2, this.label);
            }
            if (this.child != null) {
                output.writeMessage(3, this.child);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.index != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.index.intValue());
            }
            if (this.label != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.label);
            }
            if (this.child != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.child);
            }
            return size;
        }

        /**
         * child is set to null rather than a fresh Wrapper, so field 3 is neither written nor
         * counted until one is assigned.
         */
        public Node reset() {
            this.index = null;
            this.label = null;
            this.child = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Node)) {
                return false;
            }
            Node other = (Node) o;
            if (this.index == null) {
                if (other.index != null) {
                    return false;
                }
            } else if (!this.index.equals(other.index)) {
                return false;
            }
            if (this.label == null) {
                if (other.label != null) {
                    return false;
                }
            } else if (!this.label.equals(other.label)) {
                return false;
            }
            if (this.child == null) {
                if (other.child != null) {
                    return false;
                }
            } else if (!this.child.equals(other.child)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = getClass().getName().hashCode() + 527;
            // index adds its int value directly, so a negative index adds a negative term. The
            // arithmetic wraps on overflow like any int hash.
            result = result * 31 + (this.index == null ? 0 : this.index.intValue());
            result = result * 31 + (this.label == null ? 0 : this.label.hashCode());
            result = result * 31 + (this.child == null ? 0 : this.child.hashCode());
            return result;
        }
    }

    /**
     * Message with two scalars, a repeated Wrapper field and a nested Record, numbered 1 to 5 on
     * tags 8, 18, 26, 32 and 42.
     */
    final class Group extends MessageNano {
        private volatile static Group[] EMPTY_ARRAY;
        public Integer count;
        public String title;
        /**
         * After reset this is Wrapper's shared empty array. mergeFrom never writes into an
         * existing array; it builds a larger one, so the shared instance is never altered.
         */
        public Wrapper[] items;
        public Boolean visible;
        public Record details;

        public Group() {
            reset();
        }

        public static Group[] emptyArray() {
            if (EMPTY_ARRAY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY_ARRAY == null) {
                        EMPTY_ARRAY = new Group[0];
                    }
                }
            }
            return EMPTY_ARRAY;
        }

        public Group mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            continue;
                        }
                        return this;
                    case 8:
                        this.count = input.readInt32();
                        break;
                    case 18:
                        this.title = input.readString();
                        break;
                    case 26:
                        int length = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        // index starts at the current item count so that new entries go after the
                        // old ones. Example: with 2 items already held and a run of 3, newItems
                        // has 5 slots. Slots 0 and 1 are copied, the loop fills 2 and 3, and slot
                        // 4 is filled after the loop.
                        int index = this.items == null ? 0 : this.items.length;

                        // Append to the existing items, reading the tag between elements
                        Wrapper[] newItems = new Wrapper[index + length];
                        if (index != 0) {
                            System.arraycopy(this.items, 0, newItems, 0, index);
                        }
                        // As in Header, readTag consumes the tag between elements. The last
                        // message is read after the loop so the outer loop can read the next tag.
                        for (; index < newItems.length - 1; index++) {
                            newItems[index] = new Wrapper();
                            input.readMessage(newItems[index]);
                            input.readTag();
                        }
                        newItems[index] = new Wrapper();
                        input.readMessage(newItems[index]);
                        // items is assigned only after every entry has been parsed, so an
                        // IOException from a nested read leaves the earlier array in place.
                        this.items = newItems;
                        break;
                    case 32:
                        this.visible = input.readBool();
                        break;
                    case 42:
                        // Repeated field-5 entries merge into the one Record instead of replacing
                        // it.
                        if (this.details == null) {
                            this.details = new Record();
                        }
                        input.readMessage(this.details);
                        break;
                }
            }

            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.count != null) {
                output.writeInt32(1, this.count.intValue());
            }
            if (this.title != null) {
                output.writeString(2, this.title);
            }
            // Null items are skipped. computeSerializedSize skips them the same way, so the size
            // stays in step with the bytes written.
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    Wrapper element = this.items[i];
                    if (element != null) {
                        // Each Wrapper goes out as its own field-3 entry with its own tag and
                        // length. mergeFrom reads such runs back by counting consecutive tag-26
                        // entries.
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.visible != null) {
                output.writeBool(4, this.visible.booleanValue());
            }
            if (this.details != null) {
                output.writeMessage(5, this.details);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.count != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.count.intValue());
            }
            if (this.title != null) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
            }
            if (this.items != null && this.items.length > 0) {
                for (int i = 0; i < this.items.length; i++) {
                    Wrapper element = this.items[i];
                    if (element != null) {
                        // Unlike Header's string array, computeMessageSize already counts each
                        // element's tag and length prefix, so no separate per-element tag byte is
                        // added.
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (this.visible != null) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, this.visible.booleanValue());
            }
            if (this.details != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.details);
            }
            return size;
        }

        public Group reset() {
            this.count = null;
            this.title = null;
            this.items = Wrapper.emptyArray();
            this.visible = null;
            this.details = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Group)) {
                return false;
            }
            Group other = (Group) o;

            if (this.count == null) {
                if (other.count != null) {
                    return false;
                }
            } else if (!this.count.equals(other.count)) {
                return false;
            }

            if (this.title == null) {
                if (other.title != null) {
                    return false;
                }
            } else if (!this.title.equals(other.title)) {
                return false;
            }

            // items is compared with the same InternalNano helper that hashCode uses for it,
            // keeping equal Groups' hashes alike.
            if (!InternalNano.equals(this.items, other.items)) {
                return false;
            }

            if (this.visible == null) {
                if (other.visible != null) {
                    return false;
                }
            } else if (!this.visible.equals(other.visible)) {
                return false;
            }

            if (this.details == null) {
                if (other.details != null) {
                    return false;
                }
            } else if (!this.details.equals(other.details)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = getClass().getName().hashCode() + 527;
            result = result * 31 + (this.count == null ? 0 : this.count.intValue());
            result = result * 31 + (this.title == null ? 0 : this.title.hashCode());
            result = result * 31 + InternalNano.hashCode(this.items);
            result = result * 31 + (this.visible == null ? 0 : this.visible.hashCode());
            result = result * 31 + (this.details == null ? 0 : this.details.hashCode());
            return result;
        }
    }

    /**
     * Top of the nesting: a version number plus repeated Node and Group messages as fields 2 and
     * 3. Both arrays are appended to on parse and written one entry per non-null element.
     */
    final class Container extends MessageNano {
        /**
         * Built once, on the first call to emptyArray, under the shared lock, using the same
         * pattern as Wrapper.
         */
        private volatile static Container[] EMPTY_ARRAY;
        public Integer version;
        public Node[] nodes;
        public Group[] groups;

        public Container() {
            reset();
        }

        public static Container[] emptyArray() {
            if (EMPTY_ARRAY == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (EMPTY_ARRAY == null) {
                        EMPTY_ARRAY = new Container[0];
                    }
                }
            }
            return EMPTY_ARRAY;
        }

        /**
         * Reads version and appends to both arrays. Runs of the two repeated fields may interleave
         * in the stream, and each run is appended separately to its own array.
         */
        public Container mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch (tag) {
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            continue;
                        }
                        return this;
                    case 8:
                        this.version = input.readInt32();
                        break;
                    case 18:
                        // Example: a run of two tag-18 entries followed by a tag-26 entry gives
                        // length 2 here. Both Nodes are read, and the outer loop's next readTag
                        // returns 26, which reaches the groups case.
                        int length = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int index = this.nodes == null ? 0 : this.nodes.length;

                        // Append to the existing nodes, reading the tag between elements
                        Node[] newNodes = new Node[index + length];
                        if (index != 0) {
                            System.arraycopy(this.nodes, 0, newNodes, 0, index);
                        }
                        for (; index < newNodes.length - 1; index++) {
                            newNodes[index] = new Node();
                            input.readMessage(newNodes[index]);
                            input.readTag();
                        }
                        newNodes[index] = new Node();
                        input.readMessage(newNodes[index]);
                        this.nodes = newNodes;
                        break;
                    case 26:
                        // Uses the same append pattern as nodes, with separate counters. A later
                        // run of tag 26, after other fields, adds to the groups already read
                        // rather than replacing them.
                        int groupCount = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int groupIndex = this.groups == null ? 0 : this.groups.length;

                        // Append to the existing groups, reading the tag between elements
                        Group[] newGroups = new Group[groupIndex + groupCount];
                        if (groupIndex != 0) {
                            System.arraycopy(this.groups, 0, newGroups, 0, groupIndex);
                        }
                        for (; groupIndex < newGroups.length - 1; groupIndex++) {
                            newGroups[groupIndex] = new Group();
                            input.readMessage(newGroups[groupIndex]);
                            input.readTag();
                        }
                        newGroups[groupIndex] = new Group();
                        input.readMessage(newGroups[groupIndex]);
                        this.groups = newGroups;
                        break;
                }
            }

            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.version != null) {
                output.writeInt32(1, this.version.intValue());
            }
            // Nodes are written before groups, in field order. Null slots are skipped here and in
            // computeSerializedSize alike, so the size matches the bytes written.
            if (this.nodes != null && this.nodes.length > 0) {
                for (int i = 0; i < this.nodes.length; i++) {
                    Node element = this.nodes[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            if (this.groups != null && this.groups.length > 0) {
                for (int i = 0; i < this.groups.length; i++) {
                    Group element = this.groups[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.version != null) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.version.intValue());
            }
            if (this.nodes != null && this.nodes.length > 0) {
                for (int i = 0; i < this.nodes.length; i++) {
                    Node element = this.nodes[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (this.groups != null && this.groups.length > 0) {
                for (int i = 0; i < this.groups.length; i++) {
                    Group element = this.groups[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            return size;
        }

        /**
         * Both arrays start as the shared empty arrays from Node and Group. The next mergeFrom
         * replaces them with new arrays rather than filling them.
         */
        public Container reset() {
            this.version = null;
            this.nodes = Node.emptyArray();
            this.groups = Group.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Container)) {
                return false;
            }
            Container other = (Container) o;
            if (this.version == null) {
                if (other.version != null) {
                    return false;
                }
            } else if (!this.version.equals(other.version)) {
                return false;
            }
            // Array comparison goes through InternalNano, which is also the helper used in
            // hashCode.
            if (!InternalNano.equals(this.nodes, other.nodes)) {
                return false;
            }
            if (!InternalNano.equals(this.groups, other.groups)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // With every field absent this is ((h + 527) * 31 + 0) * 31 plus the nodes hash, then
            // times 31 plus the groups hash, where h is the class name's hash.
            int result = getClass().getName().hashCode() + 527;
            result = result * 31 + (this.version == null ? 0 : this.version.intValue());
            result = result * 31 + InternalNano.hashCode(this.nodes);
            result = result * 31 + InternalNano.hashCode(this.groups);
            return result;
        }
    }
}
