/*
 * Defines four protocol buffer message types whose payloads are mostly byte strings.
 * CipherMaterialV2 nests optional ClientMaterial, ServerMaterial and RemoteAttestation messages
 * alongside an iv byte string and an hmac boolean. The static initializer rebuilds the shared file
 * descriptor from its embedded serialized form, then derives a descriptor and a reflection
 * accessor table for each message, which the messages and builders later read. Callers get
 * instances either from a Builder (set, merge, build) or from a static parseFrom or
 * parseDelimitedFrom that runs the class's PARSER into a private streaming constructor.
 * Serialization skips proto3 default values, and hash codes and serialized sizes are cached per
 * instance.
 */
package com.lorvirel.crypto.proto;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Holder class that is never instantiated: it owns the file-level descriptor state and nests each
 * message type, its Builder and its OrBuilder read interface.
 */
public final class AndesCryptoKitProto {

    /**
     * Descriptor for ClientMaterial, taken from message index 0 of the file descriptor once the
     * static initializer has built it.
     */
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_ClientMaterial_descriptor;

    /**
     * Reflection table for ClientMaterial, keyed by camel-case field names; it is bound to the
     * concrete message and builder classes lazily, the first time internalGetFieldAccessorTable
     * calls ensureFieldAccessorsInitialized.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_ClientMaterial_fieldAccessorTable;

    /**
     * Descriptor for ServerMaterial, message index 1 of the file descriptor.
     */
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_ServerMaterial_descriptor;

    /**
     * Reflection table for ServerMaterial's two fields, bound lazily on first reflective access in
     * the same way as the other tables.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_ServerMaterial_fieldAccessorTable;

    /**
     * Descriptor for RemoteAttestation, message index 2 of the file descriptor.
     */
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_RemoteAttestation_descriptor;

    /**
     * Reflection table for RemoteAttestation's nine fields.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_RemoteAttestation_fieldAccessorTable;

    /**
     * Descriptor for CipherMaterialV2, message index 3 of the file descriptor.
     */
    private static final com.google.protobuf.Descriptors.Descriptor internal_static_CipherMaterialV2_descriptor;

    /**
     * Reflection table for CipherMaterialV2, covering its three message-typed fields and its two
     * scalar fields.
     */
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_CipherMaterialV2_fieldAccessorTable;

    /**
     * File-level descriptor for the whole schema. It is not final because the assigner callback
     * fills it through setDescriptor during internalBuildGeneratedFileFrom, not by a direct
     * assignment in the initializer.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
        descriptor;

    static {
        // Serialized file descriptor of AndesCryptoKit.proto
        String[] descriptorData = {
            "\n\024AndesCryptoKit.proto\"S\n\016ClientMaterial\022" +
                "\031\n\021keystoreCipherDEK\030\001 \001(\014\022\023\n\013seCipherDE" +
                "K\030\002 \001(\014\022\021\n\tsha256DEK\030\003 \001(\014\"=\n\016ServerMat" +
                "erial\022\024\n\014symCipherDEK\030\001 \001(\014\022\025\n\rasymCiphe" +
                "rDEK\030\002 \001(\014\"\276\001\n\021RemoteAttestation\022\r\n\005nonc" +
                "e\030\001 \001(\014\022\r\n\005quote\030\002 \001(\014\022\031\n\021pemPckCertific" +
                "ate\030\003 \001(\014\022\016\n\006pckCrl\030\004 \001(\014\022\023\n\013tcbInfoJson" +
                "\030\005 \001(\014\022\026\n\016qeIdentityJson\030\006 \001(\014\022\021\n\tmrEncl" +
                "ave\030\007 \001(\014\022\020\n\010mrsigner\030\010 \001(\014\022\016\n\006status\030\t \001" +
                "(\005\"\255\001\n\020CipherMaterialV2\022\'\n\016clientMateria" +
                "l\030\001 \001(\0132\017.ClientMaterial\022\'\n\016serverMateri" +
                "al\030\002 \001(\0132\017.ServerMaterial\022-\n\021remoteAttes" +
                "tation\030\003 \001(\0132\022.RemoteAttestation\022\n\n\002iv\030\004" +
                " \001(\014\022\014\n\004hmac\030\005 \001(\010B-\n\026com.andes.crypto.p" +
                "rotoB\023AndesCryptoKitProtob\006proto3"
        };
        // Callback the protobuf runtime invokes with the finished file descriptor. In this file it
        // is the only route that fills the descriptor field.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
            new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                @Override
                public ExtensionRegistry assignDescriptors(
                    com.google.protobuf.Descriptors.FileDescriptor root) {
                    // Stores the root before control returns to the static block, so the
                    // getDescriptor() lookups that follow it see a built descriptor instead of
                    // null.
                    setDescriptor(root);
                    // Returning null means no extension registry needs to be filled in for this
                    // file, which matches the empty registerAllExtensions.
                    return null;
                }
            };
        // Parses descriptorData and cross-links the message types. The empty dependency array
        // means the schema imports no other file. This call must come before every getDescriptor()
        // call below, because until the callback runs the descriptor field is still null.
        com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
            new com.google.protobuf.Descriptors.FileDescriptor[0], assigner);
        // Message types are fetched by position, so indices 0 to 3 must match the order in which
        // the messages are declared inside descriptorData. Reordering messages there without
        // changing these indices would bind each descriptor to the wrong Java class.
        internal_static_ClientMaterial_descriptor = getDescriptor().getMessageTypes().get(0);
        // Each name is a field name in accessor casing. Reflection resolves methods such as
        // getKeystoreCipherDEK and setKeystoreCipherDEK from these names, so every entry must have
        // matching accessors on both the message and its Builder.
        internal_static_ClientMaterial_fieldAccessorTable = new
            GeneratedMessageV3.FieldAccessorTable(internal_static_ClientMaterial_descriptor,
            new String[]{"KeystoreCipherDEK", "SeCipherDEK", "Sha256DEK",});
        // Index 1 must stay in step with the declaration order in descriptorData, just as the
        // other lookups must.
        internal_static_ServerMaterial_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_ServerMaterial_fieldAccessorTable = new
            GeneratedMessageV3.FieldAccessorTable(internal_static_ServerMaterial_descriptor,
            new String[]{"SymCipherDEK", "AsymCipherDEK",});
        // Index 2; the nine names below follow field numbers 1 to 9 in order.
        internal_static_RemoteAttestation_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_RemoteAttestation_fieldAccessorTable = new
            GeneratedMessageV3.FieldAccessorTable(internal_static_RemoteAttestation_descriptor,
            new String[]{"Nonce", "Quote", "PemPckCertificate", "PckCrl", "TcbInfoJson", "QeIdentityJson", "MrEnclave", "Mrsigner", "Status",});
        // Index 3 is the outer message, whose fields refer to the three message types looked up
        // above.
        internal_static_CipherMaterialV2_descriptor = getDescriptor().getMessageTypes().get(3);
        // The five names follow field numbers 1 to 5. The three message-typed fields are reached
        // reflectively through the same get, set and has method naming.
        internal_static_CipherMaterialV2_fieldAccessorTable = new
            GeneratedMessageV3.FieldAccessorTable(internal_static_CipherMaterialV2_descriptor,
            new String[]{"ClientMaterial", "ServerMaterial", "RemoteAttestation", "Iv", "Hmac",});
    }

    /**
     * Private, so the class serves only as a namespace for static state and nested types.
     */
    private AndesCryptoKitProto() {
    }

    /**
     * Has an empty body because this schema declares no extensions. It is still public, so callers
     * can register this file alongside others in the same way.
     */
    public static void registerAllExtensions(
        ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(
        ExtensionRegistry registry) {
        // The explicit cast selects the ExtensionRegistryLite overload; without it the call would
        // resolve back to this method and recurse without end.
        registerAllExtensions(
            (ExtensionRegistryLite) registry);
    }

    /**
     * Returns the value stored by setDescriptor during class initialization. The JVM finishes the
     * static block before any other class can use this one, so outside callers receive the built
     * descriptor.
     */
    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Outer envelope message. Its three sub-messages track presence (a null field means absent).
     * Its iv and hmac fields use proto3 implicit presence, so an empty iv or a false hmac cannot
     * be told apart from one that was never set.
     */
    public static final class CipherMaterialV2 extends
        GeneratedMessageV3 implements CipherMaterialV2OrBuilder {

        /**
         * Field numbers are encoded in every wire tag as (number << 3) | wireType and are also
         * mixed into hashCode. Changing one makes already serialized data decode into the wrong
         * field.
         */
        public static final int CLIENTMATERIAL_FIELD_NUMBER = 1;

        public static final int SERVERMATERIAL_FIELD_NUMBER = 2;

        public static final int REMOTEATTESTATION_FIELD_NUMBER = 3;

        public static final int IV_FIELD_NUMBER = 4;

        /**
         * hmac is the only varint field in this message. Its tag is therefore (5 << 3) | 0 = 40,
         * while fields 1 to 4 are length-delimited with wire type 2.
         */
        public static final int HMAC_FIELD_NUMBER = 5;

        /**
         * An explicit value, so Java serialization of this class does not rely on a class hash
         * computed by the JVM.
         */
        private static final long serialVersionUID = 0L;
        /**
         * Binds the shared accessor table to this class and its Builder on first use. Reflective
         * calls such as getField and setField go through it.
         */
        @Override protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() { return AndesCryptoKitProto.internal_static_CipherMaterialV2_fieldAccessorTable.ensureFieldAccessorsInitialized(CipherMaterialV2.class, CipherMaterialV2.Builder.class); }

        /**
         * Static descriptor lookup. It depends on the outer class's static initializer having run,
         * which Java guarantees before this class's members are used.
         */
        public static final Descriptors.Descriptor getDescriptor() {
            return AndesCryptoKitProto.internal_static_CipherMaterialV2_descriptor;
        }

        /**
         * Shared instance with every field at its default. toBuilder and the typed mergeFrom
         * compare against it by identity to skip work.
         */
        public static CipherMaterialV2 getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Starts from the default instance, which toBuilder maps to a fresh empty Builder without
         * a merge pass.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(CipherMaterialV2 prototype) {
            // Copies prototype by merging it into an empty builder. Absent sub-messages, a false
            // hmac and an iv that is the shared ByteString.EMPTY instance leave the builder's
            // defaults in place.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * sit back to back on one stream. It returns null when the stream is already at its end.
         */
        public static CipherMaterialV2 parseDelimitedFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
        }

        /**
         * Same as the overload above, but also passes an extension registry; this schema defines
         * no extensions.
         */
        public static CipherMaterialV2 parseDelimitedFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * The input is already in memory, so malformed data is reported only as
         * InvalidProtocolBufferException.
         */
        public static CipherMaterialV2 parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CipherMaterialV2 parseFrom(ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Parses the buffer's remaining bytes as one complete message.
         */
        public static CipherMaterialV2 parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CipherMaterialV2 parseFrom(ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Parses until the stream reports end of input. parseWithIOException lets a real
         * IOException from the source pass through unchanged instead of being wrapped as a parse
         * error.
         */
        public static CipherMaterialV2 parseFrom(CodedInputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        /**
         * Variant of the method above that passes an extension registry to nested reads.
         */
        public static CipherMaterialV2 parseFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Consumes the stream to its end, so it cannot pull a single message out of a stream that
         * holds several; parseDelimitedFrom handles that case.
         */
        public static CipherMaterialV2 parseFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static CipherMaterialV2 parseFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Parses the whole array as one message. Trailing bytes are not ignored: they are read as
         * further fields.
         */
        public static CipherMaterialV2 parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static CipherMaterialV2 parseFrom(byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Exposes the shared stateless parser, which other messages use when they read this type
         * as a nested field.
         */
        public static Parser<CipherMaterialV2> parser() {
            return PARSER;
        }

        /**
         * Compares each sub-message's presence before its content. A message holding an empty
         * ClientMaterial is therefore not equal to one with no ClientMaterial, even though both
         * getters return an empty instance.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof CipherMaterialV2)) {
                // For an argument of any other type, the superclass's descriptor-based comparison
                // decides the result.
                return super.equals(obj);
            }
            CipherMaterialV2 other = (CipherMaterialV2) obj;

            boolean result = true;
            result = result && (hasClientMaterial() == other.hasClientMaterial());
            if (hasClientMaterial()) {
                result = result && getClientMaterial()
                    .equals(other.getClientMaterial());
            }
            result = result && (hasServerMaterial() == other.hasServerMaterial());
            if (hasServerMaterial()) {
                result = result && getServerMaterial()
                    .equals(other.getServerMaterial());
            }
            result = result && (hasRemoteAttestation() == other.hasRemoteAttestation());
            if (hasRemoteAttestation()) {
                result = result && getRemoteAttestation()
                    .equals(other.getRemoteAttestation());
            }
            // iv is compared by ByteString content, so two distinct instances holding the same
            // bytes count as equal.
            result = result && getIv()
                .equals(other.getIv());
            result = result && (getHmac()
                == other.getHmac());
            // Unknown fields kept from parsing also take part, so two messages that differ only in
            // fields this schema does not know compare unequal.
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * The result is cached in memoizedHashCode, with 0 meaning not yet computed, so a hash
         * that happens to be 0 is recomputed on every call. Each present field adds 37 times the
         * running value plus the field number, then 53 times that plus the field's own hash.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Starting from 41, a message holding only hmac=true and no unknown fields goes
            // through the descriptor step, then the iv step (field 4 with the empty ByteString's
            // hash), and finally field 5 with Internal.hashBoolean(true), which is 1231.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // Absent sub-messages contribute nothing, which keeps this consistent with equals:
            // there, two messages that both lack a sub-message never look at its content.
            if (hasClientMaterial()) {
                hash = (37 * hash) + CLIENTMATERIAL_FIELD_NUMBER;
                hash = (53 * hash) + getClientMaterial().hashCode();
            }
            if (hasServerMaterial()) {
                hash = (37 * hash) + SERVERMATERIAL_FIELD_NUMBER;
                hash = (53 * hash) + getServerMaterial().hashCode();
            }
            if (hasRemoteAttestation()) {
                hash = (37 * hash) + REMOTEATTESTATION_FIELD_NUMBER;
                hash = (53 * hash) + getRemoteAttestation().hashCode();
            }
            // iv and hmac have no presence, so they are mixed in every time. Their defaults still
            // change the hash, and equal messages share those defaults.
            hash = (37 * hash) + IV_FIELD_NUMBER;
            hash = (53 * hash) + getIv().hashCode();
            hash = (37 * hash) + HMAC_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(getHmac());
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }    private static final CipherMaterialV2 DEFAULT_INSTANCE;

        /**
         * Parser shared by every parse entry point. Each call builds a new message through the
         * streaming constructor, and AbstractParser adds the buffer, stream and delimited variants
         * on top of parsePartialFrom.
         */
        private static final Parser<CipherMaterialV2>
            PARSER = new AbstractParser<CipherMaterialV2>() {
            @Override
            public CipherMaterialV2 parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
                return new CipherMaterialV2(input, extensionRegistry);
            }
        };

        static {
            // Assigned in a static block that follows PARSER. The no-arg constructor leaves every
            // sub-message null, iv empty and hmac false.
            DEFAULT_INSTANCE = new CipherMaterialV2();
        }

        /**
         * null means never set or parsed. The getters substitute ClientMaterial's default
         * instance, while hasClientMaterial, writeTo and getSerializedSize test the null directly.
         */
        private ClientMaterial clientMaterial_;

        private ServerMaterial serverMaterial_;

        private RemoteAttestation remoteAttestation_;

        /**
         * Expected to be non-null, because writeTo and getSerializedSize call isEmpty on it. The
         * no-arg constructor starts it at EMPTY and the builder's setIv rejects null.
         */
        private ByteString iv_;

        private boolean hmac_;

        /**
         * Tri-state cache: -1 means not yet checked, 1 means initialized, 0 means not initialized.
         * This class only ever stores 1.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * Used by buildPartial. The superclass takes over the builder's unknown fields, and the
         * typed values are then copied in through the static set...2 helpers.
         */
        private CipherMaterialV2(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private CipherMaterialV2() {
            iv_ = ByteString.EMPTY;
            hmac_ = false;
        }

        /**
         * Reads tag after tag until end of input or until parseUnknownFieldProto3 reports an
         * end-group tag. Known fields are stored and everything else goes into unknownFields. A
         * repeated bytes or bool field replaces the earlier value, while a repeated sub-message is
         * merged into the earlier one.
         */
        private CipherMaterialV2(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            // Starts from the defaults, so any field missing from the input keeps its proto3
            // default value.
            this();
            UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is (field number << 3) | wire type
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2 =
                        // 10.
                        case 10: {
                            ClientMaterial.Builder subBuilder = null;
                            // If ClientMaterial already appeared earlier in the input, it is kept
                            // in a builder so the new occurrence merges over it. For example,
                            // keystoreCipherDEK from the first copy survives when the second copy
                            // sets only sha256DEK.
                            if (clientMaterial_ != null) {
                                subBuilder = clientMaterial_.toBuilder();
                            }
                            clientMaterial_ = input.readMessage(ClientMaterial.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(clientMaterial_);
                                // buildPartial skips the initialization check that build would
                                // perform. The merged value replaces the one just read.
                                clientMaterial_ = subBuilder.buildPartial();
                            }

                            break;
                        }
                        // Tag 18 is (2 << 3) | 2, the ServerMaterial sub-message. It uses the same
                        // merge-on-repeat handling as field 1.
                        case 18: {
                            ServerMaterial.Builder subBuilder = null;
                            if (serverMaterial_ != null) {
                                subBuilder = serverMaterial_.toBuilder();
                            }
                            serverMaterial_ = input.readMessage(ServerMaterial.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(serverMaterial_);
                                serverMaterial_ = subBuilder.buildPartial();
                            }

                            break;
                        }
                        // Tag 26 is (3 << 3) | 2, the RemoteAttestation sub-message, again merged
                        // if it appears more than once.
                        case 26: {
                            RemoteAttestation.Builder subBuilder = null;
                            if (remoteAttestation_ != null) {
                                subBuilder = remoteAttestation_.toBuilder();
                            }
                            remoteAttestation_ = input.readMessage(RemoteAttestation.parser(), extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(remoteAttestation_);
                                remoteAttestation_ = subBuilder.buildPartial();
                            }

                            break;
                        }
                        // Tag 34 is (4 << 3) | 2. A second iv in the input simply replaces the
                        // bytes of the first.
                        case 34: {

                            iv_ = input.readBytes();
                            break;
                        }
                        // Tag 40 is (5 << 3) | 0, a varint. readBool treats any nonzero varint as
                        // true.
                        case 40: {

                            hmac_ = input.readBool();
                            break;
                        }
                        // Any other tag ends up here, including a known field number sent with an
                        // unexpected wire type (for example tag 8 for field 1 as a varint).
                        // parseUnknownFieldProto3 keeps it in unknownFields and returns false only
                        // on an end-group tag, which finishes this message.
                        default: {
                            if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message to the exception, so Builder.mergeFrom can
                // still recover the fields read before the failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Other I/O failures are wrapped so the constructor has only one checked exception
                // type; the partial message is attached here too.
                throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
            } finally {
                // Runs on both success and failure, so even a partial message carries the unknown
                // fields collected up to that point.
                this.unknownFields = unknownFields.build();
                // Runtime hook called after parsing. This message declares no extensions.
                makeExtensionsImmutable();
            }
        }

        /**
         * Package-private writer used by Builder.buildPartial to fill a message it has just
         * created. null is a legitimate value here and means the sub-message is absent.
         */
        static void setClientMaterial2(CipherMaterialV2 message, ClientMaterial value) {
            message.clientMaterial_ = value;
        }

        /**
         * Same pattern for ServerMaterial; a null value leaves the field absent.
         */
        static void setServerMaterial2(CipherMaterialV2 message, ServerMaterial value) {
            message.serverMaterial_ = value;
        }

        /**
         * Same pattern for RemoteAttestation; a null value leaves the field absent.
         */
        static void setRemoteAttestation2(CipherMaterialV2 message, RemoteAttestation value) {
            message.remoteAttestation_ = value;
        }

        /**
         * Writes iv directly. The builder passes only values its setters have already checked for
         * null.
         */
        static void setIv2(CipherMaterialV2 message, ByteString value) {
            message.iv_ = value;
        }    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            CipherMaterialV2OrBuilder {
            /**
             * Static descriptor accessor on the Builder. It returns the same descriptor as the
             * message's own getDescriptor.
             */
            public static final Descriptors.Descriptor getDescriptor() {
                return AndesCryptoKitProto.internal_static_CipherMaterialV2_descriptor;
            }

            /**
             * Builds and then checks isInitialized. With no required fields, the message's check
             * always returns true, so here build never throws and yields the same result as
             * buildPartial.
             */
            @Override
            public CipherMaterialV2 build() {
                CipherMaterialV2 result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies builder state into a new message. For each sub-message it uses the nested
             * field builder's build() when one exists, and otherwise the plain field, which may be
             * null for absent.
             */
            @Override
            public CipherMaterialV2 buildPartial() {
                CipherMaterialV2 result = new CipherMaterialV2(
                    this);
                if (clientMaterialBuilder_ == null) {
                    CipherMaterialV2.setClientMaterial2(result, clientMaterial_);
                } else {
                    CipherMaterialV2.setClientMaterial2(result, clientMaterialBuilder_.build());
                }
                if (serverMaterialBuilder_ == null) {
                    CipherMaterialV2.setServerMaterial2(result, serverMaterial_);
                } else {
                    CipherMaterialV2.setServerMaterial2(result, serverMaterialBuilder_.build());
                }
                if (remoteAttestationBuilder_ == null) {
                    CipherMaterialV2.setRemoteAttestation2(result, remoteAttestation_);
                } else {
                    CipherMaterialV2.setRemoteAttestation2(result, remoteAttestationBuilder_.build());
                }
                CipherMaterialV2.setIv2(result, iv_);
                // Direct field access works because Builder is nested inside CipherMaterialV2, so
                // it can see the private field without a helper.
                result.hmac_ = hmac_;
                // Lets the superclass mark this builder as built, so that later edits notify a
                // parent builder again.
                onBuilt();
                return result;
            }

            /**
             * Each sub-message's builder state lives in exactly one place. It is the plain field
             * until get...FieldBuilder creates a SingleFieldBuilderV3. From then on the plain
             * field is nulled and the nested builder holds the value.
             */
            private ClientMaterial clientMaterial_ = null;

            /**
             * Created lazily by getClientMaterialFieldBuilder. While it is non-null it is the
             * source of truth for field 1.
             */
            private SingleFieldBuilderV3<
                ClientMaterial, ClientMaterial.Builder, ClientMaterialOrBuilder> clientMaterialBuilder_;

            private ServerMaterial serverMaterial_ = null;

            private SingleFieldBuilderV3<
                ServerMaterial, ServerMaterial.Builder, ServerMaterialOrBuilder> serverMaterialBuilder_;

            private RemoteAttestation remoteAttestation_ = null;

            private SingleFieldBuilderV3<
                RemoteAttestation, RemoteAttestation.Builder, RemoteAttestationOrBuilder> remoteAttestationBuilder_;

            /**
             * Starts at EMPTY, so build() on an untouched builder produces an iv that writeTo
             * omits.
             */
            private ByteString iv_ = ByteString.EMPTY;

            /**
             * Java's default of false matches the message's default for hmac.
             */
            private boolean hmac_;

            /**
             * Reached through newBuilder and toBuilder; this builder has no parent to notify.
             */
            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * Used when this builder is nested under a parent builder, so edits here pass change
             * notifications up to the parent.
             */
            private Builder(
                GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            /**
             * Switches ClientMaterial storage to a SingleFieldBuilderV3 seeded with the current
             * value, or with the default instance when the field is absent. isClean tells the new
             * nested builder whether this builder currently counts as clean.
             */
            private SingleFieldBuilderV3<
                ClientMaterial, ClientMaterial.Builder, ClientMaterialOrBuilder>
            getClientMaterialFieldBuilder() {
                if (clientMaterialBuilder_ == null) {
                    clientMaterialBuilder_ = new SingleFieldBuilderV3<
                        ClientMaterial, ClientMaterial.Builder, ClientMaterialOrBuilder>(
                        getClientMaterial(),
                        getParentForChildren(),
                        isClean());
                    // Nulling the plain field keeps the one-place rule. From here on
                    // hasClientMaterial is true, because the nested builder exists.
                    clientMaterial_ = null;
                }
                return clientMaterialBuilder_;
            }
            /**
             * Same lazy switch for ServerMaterial. After it runs, hasServerMaterial reports true
             * even if nothing is ever set on the nested builder.
             */
            private SingleFieldBuilderV3<
                ServerMaterial, ServerMaterial.Builder, ServerMaterialOrBuilder>
            getServerMaterialFieldBuilder() {
                if (serverMaterialBuilder_ == null) {
                    serverMaterialBuilder_ = new SingleFieldBuilderV3<
                        ServerMaterial, ServerMaterial.Builder, ServerMaterialOrBuilder>(
                        getServerMaterial(),
                        getParentForChildren(),
                        isClean());
                    serverMaterial_ = null;
                }
                return serverMaterialBuilder_;
            }
            /**
             * Same lazy switch for RemoteAttestation, with the same effect on
             * hasRemoteAttestation.
             */
            private SingleFieldBuilderV3<
                RemoteAttestation, RemoteAttestation.Builder, RemoteAttestationOrBuilder>
            getRemoteAttestationFieldBuilder() {
                if (remoteAttestationBuilder_ == null) {
                    remoteAttestationBuilder_ = new SingleFieldBuilderV3<
                        RemoteAttestation, RemoteAttestation.Builder, RemoteAttestationOrBuilder>(
                        getRemoteAttestation(),
                        getParentForChildren(),
                        isClean());
                    remoteAttestation_ = null;
                }
                return remoteAttestationBuilder_;
            }
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                }
            }

            /**
             * Resets every field to its default and also drops any nested field builders, so
             * hasClientMaterial and its siblings report false again. super.clear also discards
             * unknown fields.
             */
            @Override
            public Builder clear() {
                super.clear();
                if (clientMaterialBuilder_ == null) {
                    clientMaterial_ = null;
                } else {
                    clientMaterial_ = null;
                    clientMaterialBuilder_ = null;
                }
                if (serverMaterialBuilder_ == null) {
                    serverMaterial_ = null;
                } else {
                    serverMaterial_ = null;
                    serverMaterialBuilder_ = null;
                }
                if (remoteAttestationBuilder_ == null) {
                    remoteAttestation_ = null;
                } else {
                    remoteAttestation_ = null;
                    remoteAttestationBuilder_ = null;
                }
                // Resets iv to the shared EMPTY instance. The typed mergeFrom checks for that
                // exact instance when it decides whether to copy iv.
                iv_ = ByteString.EMPTY;
                hmac_ = false;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.internal_static_CipherMaterialV2_descriptor;
            }

            @Override
            public CipherMaterialV2 getDefaultInstanceForType() {
                return CipherMaterialV2.getDefaultInstance();
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.internal_static_CipherMaterialV2_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                        CipherMaterialV2.class, Builder.class);
            }

            /**
             * The superclass copies the builder by building a partial message and merging it into
             * a fresh builder, so the copy shares no nested field builder with this one.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }

            /**
             * The reflective setters below delegate to the superclass, which dispatches through
             * the field accessor table to the typed setters.
             */
            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Uses the superclass's proto3 handling of unknown fields instead of the plain setter.
             */
            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            /**
             * Always true: this message has no required fields, so there is nothing to check
             * before building.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Takes the typed path for CipherMaterialV2. Any other message goes to the
             * superclass's reflective merge, which rejects a message of a different type.
             */
            @Override
            public Builder mergeFrom(
                Message other) {
                if (other instanceof CipherMaterialV2) {
                    return mergeFrom((CipherMaterialV2) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Applies proto3 merge rules. Present sub-messages are merged field by field, hmac is
             * copied only when true, and iv is copied unless it is the shared ByteString.EMPTY
             * instance. For example, merging hmac=false into a builder holding hmac=true keeps
             * true.
             */
            public Builder mergeFrom(CipherMaterialV2 other) {
                // The identity check against the default instance skips all work in the common
                // empty case.
                if (other == CipherMaterialV2.getDefaultInstance()) {
                    return this;
                }
                if (other.hasClientMaterial()) {
                    mergeClientMaterial(other.getClientMaterial());
                }
                if (other.hasServerMaterial()) {
                    mergeServerMaterial(other.getServerMaterial());
                }
                if (other.hasRemoteAttestation()) {
                    mergeRemoteAttestation(other.getRemoteAttestation());
                }
                if (other.getIv() != ByteString.EMPTY) {
                    setIv(other.getIv());
                }
                if (other.getHmac() != false) {
                    setHmac(other.getHmac());
                }
                // Unknown fields from other are appended to this builder's own unknown fields, not
                // swapped in for them.
                this.mergeUnknownFields(other.unknownFields);
                // Notifies a parent builder, if there is one, that this builder's content changed.
                onChanged();
                return this;
            }

            /**
             * Parses one whole message and merges it in. If parsing fails, the finally block
             * merges the partial message taken from the exception before the error is rethrown, so
             * the builder keeps every field read before the failure.
             */
            @Override
            public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
                CipherMaterialV2 parsedMessage = null;
                try {
                    parsedMessage = CipherMaterialV2.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (CipherMaterialV2) e.getUnfinishedMessage();
                    // unwrapIOException rethrows the underlying IOException when the stream itself
                    // failed, and otherwise the parse exception.
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * True once a value was set or merged, and also once getClientMaterialBuilder has
             * created a nested builder, even if nothing was set on it afterwards.
             */
            public boolean hasClientMaterial() {
                return clientMaterialBuilder_ != null || clientMaterial_ != null;
            }

            /**
             * Never returns null. With no value and no nested builder it returns ClientMaterial's
             * default instance.
             */
            public ClientMaterial getClientMaterial() {
                if (clientMaterialBuilder_ == null) {
                    return clientMaterial_ == null ? ClientMaterial.getDefaultInstance() : clientMaterial_;
                } else {
                    return clientMaterialBuilder_.getMessage();
                }
            }

            /**
             * null is rejected here on the plain-field path. When a nested builder exists, the
             * value goes to its setMessage instead.
             */
            public Builder setClientMaterial(ClientMaterial value) {
                if (clientMaterialBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    clientMaterial_ = value;
                    // The nested-builder path notifies the parent through SingleFieldBuilderV3, so
                    // onChanged is called only on this plain path.
                    onChanged();
                } else {
                    clientMaterialBuilder_.setMessage(value);
                }

                return this;
            }

            /**
             * Snapshots builderForValue with build(), so later edits to that builder do not reach
             * this one.
             */
            public Builder setClientMaterial(
                ClientMaterial.Builder builderForValue) {
                if (clientMaterialBuilder_ == null) {
                    clientMaterial_ = builderForValue.build();
                    onChanged();
                } else {
                    clientMaterialBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            /**
             * Merges into the existing value field by field, or adopts value as is when none is
             * set. For example, merging {sha256DEK=X} into {keystoreCipherDEK=K} yields a
             * ClientMaterial holding both K and X.
             */
            public Builder mergeClientMaterial(ClientMaterial value) {
                if (clientMaterialBuilder_ == null) {
                    if (clientMaterial_ != null) {
                        clientMaterial_ =
                            ClientMaterial.newBuilder(clientMaterial_).mergeFrom(value).buildPartial();
                    } else {
                        clientMaterial_ = value;
                    }
                    onChanged();
                } else {
                    clientMaterialBuilder_.mergeFrom(value);
                }

                return this;
            }

            /**
             * Clearing also throws away a nested builder, so a builder obtained earlier from
             * getClientMaterialBuilder no longer affects this one.
             */
            public Builder clearClientMaterial() {
                if (clientMaterialBuilder_ == null) {
                    clientMaterial_ = null;
                    onChanged();
                } else {
                    clientMaterial_ = null;
                    clientMaterialBuilder_ = null;
                }

                return this;
            }

            /**
             * Returns a live nested builder whose edits show up here. Just calling it marks the
             * field present, even if the returned builder is never touched.
             */
            public ClientMaterial.Builder getClientMaterialBuilder() {

                onChanged();
                return getClientMaterialFieldBuilder().getBuilder();
            }

            /**
             * Returns the nested builder's current view if one exists, without building it;
             * otherwise returns the plain value or the default instance.
             */
            public ClientMaterialOrBuilder getClientMaterialOrBuilder() {
                if (clientMaterialBuilder_ != null) {
                    return clientMaterialBuilder_.getMessageOrBuilder();
                } else {
                    return clientMaterial_ == null ? ClientMaterial.getDefaultInstance() : clientMaterial_;
                }
            }

            /**
             * Same presence rule as hasClientMaterial: either a stored value or an existing nested
             * builder makes this true.
             */
            public boolean hasServerMaterial() {
                return serverMaterialBuilder_ != null || serverMaterial_ != null;
            }

            public ServerMaterial getServerMaterial() {
                if (serverMaterialBuilder_ == null) {
                    return serverMaterial_ == null ? ServerMaterial.getDefaultInstance() : serverMaterial_;
                } else {
                    return serverMaterialBuilder_.getMessage();
                }
            }

            /**
             * Plain-path null check and onChanged. When a nested builder exists, the value is
             * handed to it instead.
             */
            public Builder setServerMaterial(ServerMaterial value) {
                if (serverMaterialBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    serverMaterial_ = value;
                    onChanged();
                } else {
                    serverMaterialBuilder_.setMessage(value);
                }

                return this;
            }

            /**
             * Builds builderForValue immediately, so this builder keeps a snapshot rather than a
             * live link.
             */
            public Builder setServerMaterial(
                ServerMaterial.Builder builderForValue) {
                if (serverMaterialBuilder_ == null) {
                    serverMaterial_ = builderForValue.build();
                    onChanged();
                } else {
                    serverMaterialBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            /**
             * Field-by-field merge into an existing ServerMaterial. A symCipherDEK already set
             * survives when value carries only asymCipherDEK.
             */
            public Builder mergeServerMaterial(ServerMaterial value) {
                if (serverMaterialBuilder_ == null) {
                    if (serverMaterial_ != null) {
                        serverMaterial_ =
                            ServerMaterial.newBuilder(serverMaterial_).mergeFrom(value).buildPartial();
                    } else {
                        serverMaterial_ = value;
                    }
                    onChanged();
                } else {
                    serverMaterialBuilder_.mergeFrom(value);
                }

                return this;
            }

            /**
             * Drops both the value and any nested builder, so hasServerMaterial becomes false.
             */
            public Builder clearServerMaterial() {
                if (serverMaterialBuilder_ == null) {
                    serverMaterial_ = null;
                    onChanged();
                } else {
                    serverMaterial_ = null;
                    serverMaterialBuilder_ = null;
                }

                return this;
            }

            /**
             * Creates the nested builder on first use. Calling it alone is enough to make the
             * field present at build time.
             */
            public ServerMaterial.Builder getServerMaterialBuilder() {

                onChanged();
                return getServerMaterialFieldBuilder().getBuilder();
            }

            public ServerMaterialOrBuilder getServerMaterialOrBuilder() {
                if (serverMaterialBuilder_ != null) {
                    return serverMaterialBuilder_.getMessageOrBuilder();
                } else {
                    return serverMaterial_ == null ? ServerMaterial.getDefaultInstance() : serverMaterial_;
                }
            }

            /**
             * True once a RemoteAttestation value was set or merged, or a nested builder was
             * requested.
             */
            public boolean hasRemoteAttestation() {
                return remoteAttestationBuilder_ != null || remoteAttestation_ != null;
            }

            public RemoteAttestation getRemoteAttestation() {
                if (remoteAttestationBuilder_ == null) {
                    return remoteAttestation_ == null ? RemoteAttestation.getDefaultInstance() : remoteAttestation_;
                } else {
                    return remoteAttestationBuilder_.getMessage();
                }
            }

            /**
             * Rejects null on the plain path. Otherwise the value is handed to the nested builder.
             */
            public Builder setRemoteAttestation(RemoteAttestation value) {
                if (remoteAttestationBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    remoteAttestation_ = value;
                    onChanged();
                } else {
                    remoteAttestationBuilder_.setMessage(value);
                }

                return this;
            }

            /**
             * Stores builderForValue.build(), so later changes to that builder are not seen here.
             */
            public Builder setRemoteAttestation(
                RemoteAttestation.Builder builderForValue) {
                if (remoteAttestationBuilder_ == null) {
                    remoteAttestation_ = builderForValue.build();
                    onChanged();
                } else {
                    remoteAttestationBuilder_.setMessage(builderForValue.build());
                }

                return this;
            }

            /**
             * Merges into an existing RemoteAttestation with proto3 rules. For example, a value
             * with only status=2 overwrites the status and keeps the stored nonce and quote.
             */
            public Builder mergeRemoteAttestation(RemoteAttestation value) {
                if (remoteAttestationBuilder_ == null) {
                    if (remoteAttestation_ != null) {
                        remoteAttestation_ =
                            RemoteAttestation.newBuilder(remoteAttestation_).mergeFrom(value).buildPartial();
                    } else {
                        remoteAttestation_ = value;
                    }
                    onChanged();
                } else {
                    remoteAttestationBuilder_.mergeFrom(value);
                }

                return this;
            }

            /**
             * Resets field 3 to absent and discards any nested builder.
             */
            public Builder clearRemoteAttestation() {
                if (remoteAttestationBuilder_ == null) {
                    remoteAttestation_ = null;
                    onChanged();
                } else {
                    remoteAttestation_ = null;
                    remoteAttestationBuilder_ = null;
                }

                return this;
            }

            /**
             * Returns a live nested builder and marks field 3 as present.
             */
            public RemoteAttestation.Builder getRemoteAttestationBuilder() {

                onChanged();
                return getRemoteAttestationFieldBuilder().getBuilder();
            }

            /**
             * Read-only view that avoids building the nested RemoteAttestation.
             */
            public RemoteAttestationOrBuilder getRemoteAttestationOrBuilder() {
                if (remoteAttestationBuilder_ != null) {
                    return remoteAttestationBuilder_.getMessageOrBuilder();
                } else {
                    return remoteAttestation_ == null ? RemoteAttestation.getDefaultInstance() : remoteAttestation_;
                }
            }

            public ByteString getIv() {
                return iv_;
            }

            /**
             * null is rejected. An empty ByteString is accepted, but like an unset iv it is then
             * left off the wire.
             */
            public Builder setIv(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                iv_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets to the default instance's iv, which the message's no-arg constructor sets to
             * ByteString.EMPTY.
             */
            public Builder clearIv() {

                iv_ = getDefaultInstance().getIv();
                onChanged();
                return this;
            }

            public boolean getHmac() {
                return hmac_;
            }

            /**
             * Stores the flag as given. Only true is serialized or carried over by mergeFrom.
             */
            public Builder setHmac(boolean value) {

                hmac_ = value;
                onChanged();
                return this;
            }

            /**
             * Returns hmac to false, the value writeTo skips.
             */
            public Builder clearHmac() {

                hmac_ = false;
                onChanged();
                return this;
            }
        }

        /**
         * Unknown fields collected by the parser or merged in through the builder.
         */
        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Presence is simply a non-null field. Only sub-message fields offer a has method in this
         * class.
         */
        @Override
        public boolean hasClientMaterial() {
            return clientMaterial_ != null;
        }

        /**
         * Never returns null: an absent field reads as the default instance, so use
         * hasClientMaterial to tell absent from empty.
         */
        @Override
        public ClientMaterial getClientMaterial() {
            return clientMaterial_ == null ? ClientMaterial.getDefaultInstance() : clientMaterial_;
        }

        /**
         * A built message serves as its own read view.
         */
        @Override
        public ClientMaterialOrBuilder getClientMaterialOrBuilder() {
            return getClientMaterial();
        }

        /**
         * Non-null test on serverMaterial_, matching the condition writeTo uses.
         */
        @Override
        public boolean hasServerMaterial() {
            return serverMaterial_ != null;
        }

        @Override
        public ServerMaterial getServerMaterial() {
            return serverMaterial_ == null ? ServerMaterial.getDefaultInstance() : serverMaterial_;
        }

        @Override
        public ServerMaterialOrBuilder getServerMaterialOrBuilder() {
            return getServerMaterial();
        }

        /**
         * Non-null test on remoteAttestation_; an empty but present RemoteAttestation still
         * counts.
         */
        @Override
        public boolean hasRemoteAttestation() {
            return remoteAttestation_ != null;
        }

        @Override
        public RemoteAttestation getRemoteAttestation() {
            return remoteAttestation_ == null ? RemoteAttestation.getDefaultInstance() : remoteAttestation_;
        }

        @Override
        public RemoteAttestationOrBuilder getRemoteAttestationOrBuilder() {
            return getRemoteAttestation();
        }

        /**
         * Returns the stored ByteString, EMPTY when iv was never set.
         */
        @Override
        public ByteString getIv() {
            return iv_;
        }

        @Override
        public boolean getHmac() {
            return hmac_;
        }

        /**
         * The answer is cached in memoizedIsInitialized. With no required fields, the first call
         * stores 1 and every call returns true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields in ascending field-number order and skips defaults: a null sub-message, an
         * empty iv or a false hmac produces no bytes. An all-default message thus serializes to
         * zero bytes plus any unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output)
            throws IOException {
            if (clientMaterial_ != null) {
                // Sub-messages are written length-prefixed, and writeMessage takes that length
                // from the child's getSerializedSize.
                output.writeMessage(1, getClientMaterial());
            }
            if (serverMaterial_ != null) {
                output.writeMessage(2, getServerMaterial());
            }
            if (remoteAttestation_ != null) {
                output.writeMessage(3, getRemoteAttestation());
            }
            if (!iv_.isEmpty()) {
                output.writeBytes(4, iv_);
            }
            if (hmac_ != false) {
                output.writeBool(5, hmac_);
            }
            // Unknown fields go last, so data from fields this schema does not know survives a
            // parse and write round trip.
            unknownFields.writeTo(output);
        }

        /**
         * Cached in memoizedSize, with -1 meaning not yet computed. The total must count exactly
         * the bytes writeTo emits, because parent messages use it for their length prefixes.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (clientMaterial_ != null) {
                // A present but empty ClientMaterial still costs 2 bytes: tag 10 and a zero
                // length.
                size += CodedOutputStream
                    .computeMessageSize(1, getClientMaterial());
            }
            if (serverMaterial_ != null) {
                size += CodedOutputStream
                    .computeMessageSize(2, getServerMaterial());
            }
            if (remoteAttestation_ != null) {
                size += CodedOutputStream
                    .computeMessageSize(3, getRemoteAttestation());
            }
            // A 16-byte iv costs 18 bytes: 1 tag byte, 1 length byte and 16 data bytes.
            if (!iv_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(4, iv_);
            }
            // A true hmac costs 2 bytes: tag 40 followed by the varint 1.
            if (hmac_ != false) {
                size += CodedOutputStream
                    .computeBoolSize(5, hmac_);
            }
            // Adds the unknown fields' size, matching the final step of writeTo.
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
            BuilderParent parent) {
            // Creates a builder attached to a parent, for use when this message is edited as a
            // nested field.
            return new Builder(parent);
        }

        @Override
        public Builder toBuilder() {
            // The default instance has nothing to copy, so it gets a fresh builder. Any other
            // message is merged into a new builder with the rules of the typed mergeFrom.
            return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<CipherMaterialV2> getParserForType() {
            return PARSER;
        }

        @Override
        public CipherMaterialV2 getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }



    /**
     * Read interface shared by CipherMaterialV2 and its Builder, so callers can inspect either one
     * without building.
     */
    public interface CipherMaterialV2OrBuilder extends
        MessageOrBuilder {
        boolean hasClientMaterial();

        ClientMaterial getClientMaterial();

        ClientMaterialOrBuilder getClientMaterialOrBuilder();

        boolean hasServerMaterial();

        ServerMaterial getServerMaterial();

        ServerMaterialOrBuilder getServerMaterialOrBuilder();

        boolean hasRemoteAttestation();

        RemoteAttestation getRemoteAttestation();

        RemoteAttestationOrBuilder getRemoteAttestationOrBuilder();

        ByteString getIv();

        boolean getHmac();
    }

    /**
     * Nine-field message: eight byte strings and one int32 status, all with proto3 implicit
     * presence. An empty byte string or a zero status is never written and cannot be told apart
     * from an unset field.
     */
    public static final class RemoteAttestation extends
        GeneratedMessageV3 implements RemoteAttestationOrBuilder {

        /**
         * Fields 1 to 8 are length-delimited, so their tags run from (1 << 3) | 2 = 10 up to (8 <<
         * 3) | 2 = 66 in steps of 8.
         */
        public static final int NONCE_FIELD_NUMBER = 1;

        public static final int QUOTE_FIELD_NUMBER = 2;

        public static final int PEMPCKCERTIFICATE_FIELD_NUMBER = 3;

        public static final int PCKCRL_FIELD_NUMBER = 4;

        public static final int TCBINFOJSON_FIELD_NUMBER = 5;

        public static final int QEIDENTITYJSON_FIELD_NUMBER = 6;

        public static final int MRENCLAVE_FIELD_NUMBER = 7;

        public static final int MRSIGNER_FIELD_NUMBER = 8;

        /**
         * status is the only varint field here, so its tag is (9 << 3) | 0 = 72.
         */
        public static final int STATUS_FIELD_NUMBER = 9;

        private static final long serialVersionUID = 0L;
        /**
         * Binds the RemoteAttestation accessor table to this class and its Builder on first
         * reflective use.
         */
        @Override protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() { return AndesCryptoKitProto.internal_static_RemoteAttestation_fieldAccessorTable.ensureFieldAccessorsInitialized(RemoteAttestation.class, RemoteAttestation.Builder.class); }

        public static final Descriptors.Descriptor getDescriptor() {
            return AndesCryptoKitProto.internal_static_RemoteAttestation_descriptor;
        }

        /**
         * Shared instance with all eight byte fields empty and status 0.
         */
        public static RemoteAttestation getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Copies prototype into a new builder. A byte field is copied unless it is the
         * ByteString.EMPTY instance, and status is copied unless it is 0.
         */
        public static Builder newBuilder(RemoteAttestation prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a varint length prefix, then the message body; returns null if the stream is
         * already at its end.
         */
        public static RemoteAttestation parseDelimitedFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
        }

        public static RemoteAttestation parseDelimitedFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static RemoteAttestation parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
            // Treats the whole ByteString as one message; failures appear only as
            // InvalidProtocolBufferException.
            return PARSER.parseFrom(data);
        }

        public static RemoteAttestation parseFrom(ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RemoteAttestation parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RemoteAttestation parseFrom(ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static RemoteAttestation parseFrom(CodedInputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static RemoteAttestation parseFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads until the stream ends. For several messages on one stream, the delimited variant
         * is needed.
         */
        public static RemoteAttestation parseFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static RemoteAttestation parseFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static RemoteAttestation parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static RemoteAttestation parseFrom(byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Shared parser, also used by CipherMaterialV2's streaming constructor to read field 3.
         */
        public static Parser<RemoteAttestation> parser() {
            return PARSER;
        }

        /**
         * Compares all nine fields by value, plus unknown fields. With no presence tracking, a
         * field that was never set equals one set to empty.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof RemoteAttestation)) {
                return super.equals(obj);
            }
            RemoteAttestation other = (RemoteAttestation) obj;

            boolean result = true;
            result = result && getNonce()
                .equals(other.getNonce());
            result = result && getQuote()
                .equals(other.getQuote());
            result = result && getPemPckCertificate()
                .equals(other.getPemPckCertificate());
            result = result && getPckCrl()
                .equals(other.getPckCrl());
            result = result && getTcbInfoJson()
                .equals(other.getTcbInfoJson());
            result = result && getQeIdentityJson()
                .equals(other.getQeIdentityJson());
            result = result && getMrEnclave()
                .equals(other.getMrEnclave());
            result = result && getMrsigner()
                .equals(other.getMrsigner());
            // status is compared as a plain int, so negative values compare like any other.
            result = result && (getStatus()
                == other.getStatus());
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Every field is mixed in without a condition. Byte fields add their ByteString hash, and
         * status adds its raw int value after the field-number step.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Cached like the other messages, with 0 meaning not yet computed; the walk starts
            // from 41 and the descriptor's hash.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + NONCE_FIELD_NUMBER;
            hash = (53 * hash) + getNonce().hashCode();
            hash = (37 * hash) + QUOTE_FIELD_NUMBER;
            hash = (53 * hash) + getQuote().hashCode();
            hash = (37 * hash) + PEMPCKCERTIFICATE_FIELD_NUMBER;
            hash = (53 * hash) + getPemPckCertificate().hashCode();
            hash = (37 * hash) + PCKCRL_FIELD_NUMBER;
            hash = (53 * hash) + getPckCrl().hashCode();
            hash = (37 * hash) + TCBINFOJSON_FIELD_NUMBER;
            hash = (53 * hash) + getTcbInfoJson().hashCode();
            hash = (37 * hash) + QEIDENTITYJSON_FIELD_NUMBER;
            hash = (53 * hash) + getQeIdentityJson().hashCode();
            hash = (37 * hash) + MRENCLAVE_FIELD_NUMBER;
            hash = (53 * hash) + getMrEnclave().hashCode();
            hash = (37 * hash) + MRSIGNER_FIELD_NUMBER;
            hash = (53 * hash) + getMrsigner().hashCode();
            hash = (37 * hash) + STATUS_FIELD_NUMBER;
            hash = (53 * hash) + getStatus();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }    private static final RemoteAttestation DEFAULT_INSTANCE =
            new RemoteAttestation();

        /**
         * Each parse creates a new RemoteAttestation through the streaming constructor below.
         */
        private static final Parser<RemoteAttestation>
            PARSER = new AbstractParser<RemoteAttestation>() {
            @Override
            public RemoteAttestation parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
                return new RemoteAttestation(input, extensionRegistry);
            }
        };

        /**
         * Each byte field starts at ByteString.EMPTY in the no-arg constructor. writeTo and
         * getSerializedSize call isEmpty on them, so they are expected never to be null.
         */
        private ByteString nonce_;

        private ByteString quote_;

        private ByteString pemPckCertificate_;

        private ByteString pckCrl_;

        private ByteString tcbInfoJson_;

        private ByteString qeIdentityJson_;

        private ByteString mrEnclave_;

        private ByteString mrsigner_;

        /**
         * Any int32 is kept. Negative values are valid but take 10 bytes on the wire, because
         * int32 is sign-extended to 64 bits before varint encoding.
         */
        private int status_;

        /**
         * Only 1 is ever stored here, since RemoteAttestation has no required fields.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * Used by buildPartial; the superclass takes over the builder's unknown fields and the
         * values are copied in afterwards.
         */
        private RemoteAttestation(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Defaults: all eight byte strings empty and status 0, matching what writeTo omits.
         */
        private RemoteAttestation() {
            nonce_ = ByteString.EMPTY;
            quote_ = ByteString.EMPTY;
            pemPckCertificate_ = ByteString.EMPTY;
            pckCrl_ = ByteString.EMPTY;
            tcbInfoJson_ = ByteString.EMPTY;
            qeIdentityJson_ = ByteString.EMPTY;
            mrEnclave_ = ByteString.EMPTY;
            mrsigner_ = ByteString.EMPTY;
            status_ = 0;
        }

        /**
         * Known tags are read into their fields. A field repeated in the input keeps only its last
         * value, because no field here is a sub-message. Any unexpected tag is kept in
         * unknownFields.
         */
        private RemoteAttestation(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            // Starts from defaults, so fields missing from the input stay empty or zero.
            this();
            UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1: (1 << 3) | 2.
                        case 10: {

                            nonce_ = input.readBytes();
                            break;
                        }
                        case 18: {

                            quote_ = input.readBytes();
                            break;
                        }
                        case 26: {

                            pemPckCertificate_ = input.readBytes();
                            break;
                        }
                        case 34: {

                            pckCrl_ = input.readBytes();
                            break;
                        }
                        // Tag 42 is field 5: (5 << 3) | 2.
                        case 42: {

                            tcbInfoJson_ = input.readBytes();
                            break;
                        }
                        case 50: {

                            qeIdentityJson_ = input.readBytes();
                            break;
                        }
                        case 58: {

                            mrEnclave_ = input.readBytes();
                            break;
                        }
                        case 66: {

                            mrsigner_ = input.readBytes();
                            break;
                        }
                        // Tag 72 is field 9 as a varint: (9 << 3) | 0.
                        case 72: {

                            // readInt32 keeps the low 32 bits of the varint, so the 10-byte
                            // encoding of a negative status reads back as the same int.
                            status_ = input.readInt32();
                            break;
                        }
                        // Unknown tags, or known field numbers with a different wire type, are
                        // saved as unknown fields. An end-group tag stops the loop.
                        default: {
                            if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partial message so callers can recover the fields parsed before the
                // failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
            } finally {
                // Runs whether or not parsing succeeded, so the unknown fields read so far are
                // always stored.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Package-private writers used only to copy builder values into a freshly built message.
         */
        static void setNonce2(RemoteAttestation message, ByteString value) {
            message.nonce_ = value;
        }

        static void setQuote2(RemoteAttestation message, ByteString value) {
            message.quote_ = value;
        }

        static void setPemPckCertificate2(RemoteAttestation message, ByteString value) {
            message.pemPckCertificate_ = value;
        }

        static void setPckCrl2(RemoteAttestation message, ByteString value) {
            message.pckCrl_ = value;
        }

        static void setTcbInfoJson2(RemoteAttestation message, ByteString value) {
            message.tcbInfoJson_ = value;
        }

        static void setQeIdentityJson2(RemoteAttestation message, ByteString value) {
            message.qeIdentityJson_ = value;
        }

        static void setMrEnclave2(RemoteAttestation message, ByteString value) {
            message.mrEnclave_ = value;
        }

        static void setMrsigner2(RemoteAttestation message, ByteString value) {
            message.mrsigner_ = value;
        }

        /**
         * Writes status directly; any int, including 0, is accepted.
         */
        static void setStatus2(RemoteAttestation message, int value) {
            message.status_ = value;
        }    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            RemoteAttestationOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return AndesCryptoKitProto.internal_static_RemoteAttestation_descriptor;
            }

            /**
             * isInitialized on the new message always returns true here, so this never throws.
             */
            @Override
            public RemoteAttestation build() {
                RemoteAttestation result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the nine values straight across. The builder's setters reject null, and every
             * other path assigns ByteString.EMPTY or a value taken from the default instance.
             */
            @Override
            public RemoteAttestation buildPartial() {
                RemoteAttestation result = new RemoteAttestation(this);
                RemoteAttestation.setNonce2(result, nonce_);
                RemoteAttestation.setQuote2(result, quote_);
                RemoteAttestation.setPemPckCertificate2(result, pemPckCertificate_);
                RemoteAttestation.setPckCrl2(result, pckCrl_);
                RemoteAttestation.setTcbInfoJson2(result, tcbInfoJson_);
                RemoteAttestation.setQeIdentityJson2(result, qeIdentityJson_);
                RemoteAttestation.setMrEnclave2(result, mrEnclave_);
                RemoteAttestation.setMrsigner2(result, mrsigner_);
                RemoteAttestation.setStatus2(result, status_);
                // Marks the builder as built, so later edits notify a parent builder again.
                onBuilt();
                return result;
            }

            /**
             * Builder copies of the nine fields, starting at the same defaults as the message.
             */
            private ByteString nonce_ = ByteString.EMPTY;

            private ByteString quote_ = ByteString.EMPTY;

            private ByteString pemPckCertificate_ = ByteString.EMPTY;

            private ByteString pckCrl_ = ByteString.EMPTY;

            private ByteString tcbInfoJson_ = ByteString.EMPTY;

            private ByteString qeIdentityJson_ = ByteString.EMPTY;

            private ByteString mrEnclave_ = ByteString.EMPTY;

            private ByteString mrsigner_ = ByteString.EMPTY;

            /**
             * Java's default of 0 matches the message's default status.
             */
            private int status_;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * Parent-aware constructor used when this message is edited as CipherMaterialV2's
             * nested field.
             */
            private Builder(
                GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                }
            }

            /**
             * Restores all nine fields to their defaults; super.clear also discards unknown
             * fields.
             */
            @Override
            public Builder clear() {
                super.clear();
                nonce_ = ByteString.EMPTY;
                quote_ = ByteString.EMPTY;
                pemPckCertificate_ = ByteString.EMPTY;
                pckCrl_ = ByteString.EMPTY;
                tcbInfoJson_ = ByteString.EMPTY;
                qeIdentityJson_ = ByteString.EMPTY;
                mrEnclave_ = ByteString.EMPTY;
                mrsigner_ = ByteString.EMPTY;
                status_ = 0;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.internal_static_RemoteAttestation_descriptor;
            }

            @Override
            public RemoteAttestation getDefaultInstanceForType() {
                return RemoteAttestation.getDefaultInstance();
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.internal_static_RemoteAttestation_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                        RemoteAttestation.class, Builder.class);
            }

            /**
             * Copies through a partial build and merge, so the copy and this builder edit
             * independently.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            /**
             * Uses the superclass's proto3 treatment of unknown fields.
             */
            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            /**
             * Always true, since no field in RemoteAttestation is required.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Typed fast path for RemoteAttestation; other message types go to the superclass's
             * reflective merge.
             */
            @Override
            public Builder mergeFrom(
                Message other) {
                if (other instanceof RemoteAttestation) {
                    return mergeFrom((RemoteAttestation) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies each byte field unless it is the ByteString.EMPTY instance, and status unless
             * it is 0. For example, merging status 0 over a builder holding status 3 keeps 3.
             */
            public Builder mergeFrom(RemoteAttestation other) {
                // Identity test against the default instance skips all work in the empty case.
                if (other == RemoteAttestation.getDefaultInstance()) {
                    return this;
                }
                if (other.getNonce() != ByteString.EMPTY) {
                    setNonce(other.getNonce());
                }
                if (other.getQuote() != ByteString.EMPTY) {
                    setQuote(other.getQuote());
                }
                if (other.getPemPckCertificate() != ByteString.EMPTY) {
                    setPemPckCertificate(other.getPemPckCertificate());
                }
                if (other.getPckCrl() != ByteString.EMPTY) {
                    setPckCrl(other.getPckCrl());
                }
                if (other.getTcbInfoJson() != ByteString.EMPTY) {
                    setTcbInfoJson(other.getTcbInfoJson());
                }
                if (other.getQeIdentityJson() != ByteString.EMPTY) {
                    setQeIdentityJson(other.getQeIdentityJson());
                }
                if (other.getMrEnclave() != ByteString.EMPTY) {
                    setMrEnclave(other.getMrEnclave());
                }
                if (other.getMrsigner() != ByteString.EMPTY) {
                    setMrsigner(other.getMrsigner());
                }
                if (other.getStatus() != 0) {
                    setStatus(other.getStatus());
                }
                // Appends other's unknown fields to this builder's own.
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            /**
             * Parses and merges one message. On failure, the partial result is merged in before
             * the exception is rethrown, so fields read before the error are kept.
             */
            @Override
            public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
                RemoteAttestation parsedMessage = null;
                try {
                    parsedMessage = RemoteAttestation.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (RemoteAttestation) e.getUnfinishedMessage();
                    // Rethrows the underlying IOException when the stream failed, and otherwise
                    // the parse error itself.
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            public ByteString getNonce() {
                return nonce_;
            }

            /**
             * null is rejected. An empty value is accepted but is not written on serialization.
             */
            public Builder setNonce(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                nonce_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets nonce to the default instance's value, the EMPTY ByteString.
             */
            public Builder clearNonce() {

                nonce_ = getDefaultInstance().getNonce();
                onChanged();
                return this;
            }

            public ByteString getQuote() {
                return quote_;
            }

            /**
             * Replaces quote with value. Each set call notifies a parent builder through
             * onChanged.
             */
            public Builder setQuote(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                quote_ = value;
                onChanged();
                return this;
            }

            public Builder clearQuote() {

                quote_ = getDefaultInstance().getQuote();
                onChanged();
                return this;
            }

            public ByteString getPemPckCertificate() {
                return pemPckCertificate_;
            }

            /**
             * Stores the bytes as given; the content is not inspected here.
             */
            public Builder setPemPckCertificate(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                pemPckCertificate_ = value;
                onChanged();
                return this;
            }

            public Builder clearPemPckCertificate() {

                pemPckCertificate_ = getDefaultInstance().getPemPckCertificate();
                onChanged();
                return this;
            }

            public ByteString getPckCrl() {
                return pckCrl_;
            }

            /**
             * Like the other byte setters: null throws NullPointerException, and an empty value
             * means "not sent".
             */
            public Builder setPckCrl(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                pckCrl_ = value;
                onChanged();
                return this;
            }

            public Builder clearPckCrl() {

                pckCrl_ = getDefaultInstance().getPckCrl();
                onChanged();
                return this;
            }

            public ByteString getTcbInfoJson() {
                return tcbInfoJson_;
            }

            /**
             * Stores tcbInfoJson as raw bytes; no parsing of the content happens in this class.
             */
            public Builder setTcbInfoJson(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                tcbInfoJson_ = value;
                onChanged();
                return this;
            }

            public Builder clearTcbInfoJson() {

                tcbInfoJson_ = getDefaultInstance().getTcbInfoJson();
                onChanged();
                return this;
            }

            public ByteString getQeIdentityJson() {
                return qeIdentityJson_;
            }

            /**
             * Stores qeIdentityJson as raw bytes, with the same null rejection.
             */
            public Builder setQeIdentityJson(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                qeIdentityJson_ = value;
                onChanged();
                return this;
            }

            public Builder clearQeIdentityJson() {

                qeIdentityJson_ = getDefaultInstance().getQeIdentityJson();
                onChanged();
                return this;
            }

            public ByteString getMrEnclave() {
                return mrEnclave_;
            }

            /**
             * Replaces mrEnclave; a later mergeFrom carrying a non-EMPTY value would overwrite it
             * again.
             */
            public Builder setMrEnclave(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                mrEnclave_ = value;
                onChanged();
                return this;
            }

            public Builder clearMrEnclave() {

                mrEnclave_ = getDefaultInstance().getMrEnclave();
                onChanged();
                return this;
            }

            public ByteString getMrsigner() {
                return mrsigner_;
            }

            /**
             * Replaces mrsigner; rejects null like every byte setter here.
             */
            public Builder setMrsigner(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                mrsigner_ = value;
                onChanged();
                return this;
            }

            public Builder clearMrsigner() {

                mrsigner_ = getDefaultInstance().getMrsigner();
                onChanged();
                return this;
            }

            public int getStatus() {
                return status_;
            }

            /**
             * Accepts any int, including negatives. Only 0 is treated as unset when serializing or
             * merging.
             */
            public Builder setStatus(int value) {

                status_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets status to 0, which writeTo omits.
             */
            public Builder clearStatus() {

                status_ = 0;
                onChanged();
                return this;
            }
        }

        /**
         * Unknown fields gathered during parsing, kept for re-serialization.
         */
        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public ByteString getNonce() {
            return nonce_;
        }

        @Override
        public ByteString getQuote() {
            return quote_;
        }

        @Override
        public ByteString getPemPckCertificate() {
            return pemPckCertificate_;
        }

        @Override
        public ByteString getPckCrl() {
            return pckCrl_;
        }

        @Override
        public ByteString getTcbInfoJson() {
            return tcbInfoJson_;
        }

        @Override
        public ByteString getQeIdentityJson() {
            return qeIdentityJson_;
        }

        @Override
        public ByteString getMrEnclave() {
            return mrEnclave_;
        }

        @Override
        public ByteString getMrsigner() {
            return mrsigner_;
        }

        /**
         * Returns 0 both when status was never set and when it was set to 0 explicitly.
         */
        @Override
        public int getStatus() {
            return status_;
        }

        /**
         * Cached result. With no required fields the first call stores 1 and returns true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields 1 to 9 in ascending order, each only when non-empty or non-zero, then the
         * unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output)
            throws IOException {
            if (!nonce_.isEmpty()) {
                output.writeBytes(1, nonce_);
            }
            if (!quote_.isEmpty()) {
                output.writeBytes(2, quote_);
            }
            if (!pemPckCertificate_.isEmpty()) {
                output.writeBytes(3, pemPckCertificate_);
            }
            if (!pckCrl_.isEmpty()) {
                output.writeBytes(4, pckCrl_);
            }
            if (!tcbInfoJson_.isEmpty()) {
                output.writeBytes(5, tcbInfoJson_);
            }
            if (!qeIdentityJson_.isEmpty()) {
                output.writeBytes(6, qeIdentityJson_);
            }
            if (!mrEnclave_.isEmpty()) {
                output.writeBytes(7, mrEnclave_);
            }
            if (!mrsigner_.isEmpty()) {
                output.writeBytes(8, mrsigner_);
            }
            if (status_ != 0) {
                output.writeInt32(9, status_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Cached in memoizedSize, with -1 meaning not yet computed. It must count exactly what
         * writeTo emits.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            // A 64-byte nonce costs 1 tag byte, 1 length byte and 64 data bytes, 66 in total.
            if (!nonce_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(1, nonce_);
            }
            if (!quote_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(2, quote_);
            }
            if (!pemPckCertificate_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(3, pemPckCertificate_);
            }
            if (!pckCrl_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(4, pckCrl_);
            }
            if (!tcbInfoJson_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(5, tcbInfoJson_);
            }
            if (!qeIdentityJson_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(6, qeIdentityJson_);
            }
            if (!mrEnclave_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(7, mrEnclave_);
            }
            if (!mrsigner_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(8, mrsigner_);
            }
            // status 1 costs 2 bytes (tag and value); status -1 costs 11 bytes (tag plus a 10-byte
            // sign-extended varint).
            if (status_ != 0) {
                size += CodedOutputStream
                    .computeInt32Size(9, status_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
            BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * The default instance gets a fresh builder; any other instance is copied in through the
         * typed mergeFrom.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<RemoteAttestation> getParserForType() {
            return PARSER;
        }

        @Override
        public RemoteAttestation getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }



    /**
     * Read interface shared by RemoteAttestation and its Builder.
     */
    public interface RemoteAttestationOrBuilder extends
        MessageOrBuilder {
        ByteString getNonce();

        ByteString getQuote();

        ByteString getPemPckCertificate();

        ByteString getPckCrl();

        ByteString getTcbInfoJson();

        ByteString getQeIdentityJson();

        ByteString getMrEnclave();

        ByteString getMrsigner();

        int getStatus();
    }

    /**
     * Two-field message of byte strings, fields 1 and 2, both with proto3 implicit presence, so an
     * empty value is neither written nor distinguishable from unset.
     */
    public static final class ServerMaterial extends
        GeneratedMessageV3 implements ServerMaterialOrBuilder {

        /**
         * Tag on the wire is (1 << 3) | 2 = 10; field 2 uses tag 18.
         */
        public static final int SYMCIPHERDEK_FIELD_NUMBER = 1;

        public static final int ASYMCIPHERDEK_FIELD_NUMBER = 2;

        private static final long serialVersionUID = 0L;
        /**
         * Binds the ServerMaterial accessor table on first reflective access.
         */
        @Override protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() { return AndesCryptoKitProto.internal_static_ServerMaterial_fieldAccessorTable.ensureFieldAccessorsInitialized(ServerMaterial.class, ServerMaterial.Builder.class); }

        public static final Descriptors.Descriptor getDescriptor() {
            return AndesCryptoKitProto.internal_static_ServerMaterial_descriptor;
        }

        /**
         * Shared instance with both fields empty. CipherMaterialV2 returns it when its field 2 is
         * absent.
         */
        public static ServerMaterial getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Copies prototype's non-EMPTY fields into a fresh builder.
         */
        public static Builder newBuilder(ServerMaterial prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Reads a length prefix and then the body; returns null at end of stream.
         */
        public static ServerMaterial parseDelimitedFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
        }

        public static ServerMaterial parseDelimitedFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ServerMaterial parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ServerMaterial parseFrom(ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServerMaterial parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ServerMaterial parseFrom(ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServerMaterial parseFrom(CodedInputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static ServerMaterial parseFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Reads the stream to its end as a single message.
         */
        public static ServerMaterial parseFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static ServerMaterial parseFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ServerMaterial parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ServerMaterial parseFrom(byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Shared parser, also used by CipherMaterialV2 to read its field 2.
         */
        public static Parser<ServerMaterial> parser() {
            return PARSER;
        }

        /**
         * Compares both byte fields by content, plus unknown fields.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ServerMaterial)) {
                return super.equals(obj);
            }
            ServerMaterial other = (ServerMaterial) obj;

            boolean result = true;
            result = result && getSymCipherDEK()
                .equals(other.getSymCipherDEK());
            result = result && getAsymCipherDEK()
                .equals(other.getAsymCipherDEK());
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Cached hash with 0 as the "not computed" marker. After 41 and the descriptor hash, it
         * mixes field 1 and field 2 with the 37 and 53 multipliers, then the unknown fields with
         * 29.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + SYMCIPHERDEK_FIELD_NUMBER;
            hash = (53 * hash) + getSymCipherDEK().hashCode();
            hash = (37 * hash) + ASYMCIPHERDEK_FIELD_NUMBER;
            hash = (53 * hash) + getAsymCipherDEK().hashCode();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Package-private writers used by the Builder to fill a freshly built message.
         */
        static void setSymCipherDEK2(ServerMaterial message, ByteString value) {
            message.symCipherDEK_ = value;
        }

        static void setAsymCipherDEK2(ServerMaterial message, ByteString value) {
            message.asymCipherDEK_ = value;
        }

        /**
         * Created during class initialization with both fields set to ByteString.EMPTY.
         */
        private static final ServerMaterial DEFAULT_INSTANCE =
            new ServerMaterial();

        /**
         * Each parse builds a new ServerMaterial through the streaming constructor.
         */
        private static final Parser<ServerMaterial>
            PARSER = new AbstractParser<ServerMaterial>() {
            @Override
            public ServerMaterial parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
                return new ServerMaterial(input, extensionRegistry);
            }
        };

        /**
         * Expected to be non-null, since writeTo calls isEmpty on both byte fields.
         */
        private ByteString symCipherDEK_;

        private ByteString asymCipherDEK_;

        /**
         * Only 1 is ever stored, because there are no required fields.
         */
        private byte memoizedIsInitialized = -1;

        private ServerMaterial(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Defaults: both byte strings empty.
         */
        private ServerMaterial() {
            symCipherDEK_ = ByteString.EMPTY;
            asymCipherDEK_ = ByteString.EMPTY;
        }

        /**
         * Tag 10 reads field 1 and tag 18 reads field 2. A repeat overwrites the earlier value,
         * and any other tag is kept as an unknown field.
         */
        private ServerMaterial(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            // Starts from empty defaults, so a missing field stays empty.
            this();
            UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {

                            symCipherDEK_ = input.readBytes();
                            break;
                        }
                        case 18: {

                            asymCipherDEK_ = input.readBytes();
                            break;
                        }
                        // Unexpected tags are preserved in unknownFields. An end-group tag ends
                        // parsing.
                        default: {
                            if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partially parsed message to the exception.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
            } finally {
                // Stores the unknown fields on every exit path, including failure.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ServerMaterialOrBuilder {

            /**
             * Builder copies of the two fields, starting empty like the message.
             */
            private ByteString symCipherDEK_ = ByteString.EMPTY;

            private ByteString asymCipherDEK_ = ByteString.EMPTY;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * Parent-aware constructor used when this message is edited as a nested field of
             * CipherMaterialV2.
             */
            private Builder(
                GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                }
            }
            public static final Descriptors.Descriptor getDescriptor() {
                return AndesCryptoKitProto.internal_static_ServerMaterial_descriptor;
            }

            /**
             * Parses one message and merges it. On failure, the partial message is merged in
             * before the error is rethrown.
             */
            @Override
            public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
                ServerMaterial parsedMessage = null;
                try {
                    parsedMessage = ServerMaterial.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ServerMaterial) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * The built message's isInitialized always returns true, so this never throws.
             */
            @Override
            public ServerMaterial build() {
                ServerMaterial result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies both byte fields into a new message through the package-private helpers.
             */
            @Override
            public ServerMaterial buildPartial() {
                ServerMaterial result = new ServerMaterial(
                    this);
                ServerMaterial.setSymCipherDEK2(result, symCipherDEK_);
                ServerMaterial.setAsymCipherDEK2(result, asymCipherDEK_);
                onBuilt();
                return result;
            }

            /**
             * Restores both fields to EMPTY; the superclass also clears unknown fields.
             */
            @Override
            public Builder clear() {
                super.clear();
                symCipherDEK_ = ByteString.EMPTY;
                asymCipherDEK_ = ByteString.EMPTY;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.internal_static_ServerMaterial_descriptor;
            }

            @Override
            public ServerMaterial getDefaultInstanceForType() {
                return ServerMaterial.getDefaultInstance();
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.internal_static_ServerMaterial_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                        ServerMaterial.class, ServerMaterial.Builder.class);
            }

            /**
             * Copies through a partial build, so the clone is independent of this builder.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            /**
             * Always true: ServerMaterial has no required fields.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Typed path for ServerMaterial, reflective merge for anything else.
             */
            @Override
            public Builder mergeFrom(
                Message other) {
                if (other instanceof ServerMaterial) {
                    return mergeFrom((ServerMaterial) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies a field only if it is not the ByteString.EMPTY instance. Merging
             * {symCipherDEK=A} into {asymCipherDEK=B} yields both A and B.
             */
            public Builder mergeFrom(ServerMaterial other) {
                if (other == ServerMaterial.getDefaultInstance()) {
                    return this;
                }
                if (other.getSymCipherDEK() != ByteString.EMPTY) {
                    setSymCipherDEK(other.getSymCipherDEK());
                }
                if (other.getAsymCipherDEK() != ByteString.EMPTY) {
                    setAsymCipherDEK(other.getAsymCipherDEK());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public ByteString getSymCipherDEK() {
                return symCipherDEK_;
            }

            /**
             * null throws NullPointerException. An empty value is accepted but not serialized.
             */
            public Builder setSymCipherDEK(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                symCipherDEK_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets to the default instance's empty value.
             */
            public Builder clearSymCipherDEK() {

                symCipherDEK_ = getDefaultInstance().getSymCipherDEK();
                onChanged();
                return this;
            }

            public ByteString getAsymCipherDEK() {
                return asymCipherDEK_;
            }

            /**
             * Same contract as setSymCipherDEK, applied to field 2.
             */
            public Builder setAsymCipherDEK(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                asymCipherDEK_ = value;
                onChanged();
                return this;
            }

            public Builder clearAsymCipherDEK() {

                asymCipherDEK_ = getDefaultInstance().getAsymCipherDEK();
                onChanged();
                return this;
            }
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public ByteString getSymCipherDEK() {
            return symCipherDEK_;
        }

        @Override
        public ByteString getAsymCipherDEK() {
            return asymCipherDEK_;
        }

        /**
         * Cached result; with nothing required it is always true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes field 1, then field 2, each only when non-empty, followed by unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output)
            throws IOException {
            if (!symCipherDEK_.isEmpty()) {
                output.writeBytes(1, symCipherDEK_);
            }
            if (!asymCipherDEK_.isEmpty()) {
                output.writeBytes(2, asymCipherDEK_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Cached in memoizedSize. With a 32-byte symCipherDEK and a 256-byte asymCipherDEK the
         * size is (1+1+32) + (1+2+256) = 293, since a length of 256 needs a two-byte varint.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!symCipherDEK_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(1, symCipherDEK_);
            }
            if (!asymCipherDEK_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(2, asymCipherDEK_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
            BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * The default instance yields a fresh builder; other instances are merged into a new one.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<ServerMaterial> getParserForType() {
            return PARSER;
        }

        @Override
        public ServerMaterial getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }



    /**
     * Read interface shared by ServerMaterial and its Builder.
     */
    public interface ServerMaterialOrBuilder extends
        MessageOrBuilder {
        ByteString getSymCipherDEK();

        ByteString getAsymCipherDEK();
    }

    /**
     * Three-field message of byte strings, fields 1 to 3, all with implicit presence: an empty
     * field is omitted on the wire and reads back as empty.
     */
    public static final class ClientMaterial extends
        GeneratedMessageV3 implements ClientMaterialOrBuilder {

        /**
         * Tags are 10, 18 and 26 for fields 1, 2 and 3, each (n << 3) | 2.
         */
        public static final int KEYSTORECIPHERDEK_FIELD_NUMBER = 1;

        public static final int SECIPHERDEK_FIELD_NUMBER = 2;

        public static final int SHA256DEK_FIELD_NUMBER = 3;

        private static final long serialVersionUID = 0L;
        /**
         * Binds the ClientMaterial accessor table on first reflective access.
         */
        @Override protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() { return AndesCryptoKitProto.internal_static_ClientMaterial_fieldAccessorTable.ensureFieldAccessorsInitialized(ClientMaterial.class, ClientMaterial.Builder.class); }

        public static final Descriptors.Descriptor getDescriptor() {
            return AndesCryptoKitProto.internal_static_ClientMaterial_descriptor;
        }

        /**
         * Shared all-empty instance, returned by CipherMaterialV2 when its field 1 is absent.
         */
        public static ClientMaterial getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        /**
         * Copies prototype's non-EMPTY fields into a fresh builder.
         */
        public static Builder newBuilder(ClientMaterial prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        /**
         * Length-prefixed read; returns null when the stream is already exhausted.
         */
        public static ClientMaterial parseDelimitedFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
        }

        public static ClientMaterial parseDelimitedFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static ClientMaterial parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ClientMaterial parseFrom(ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ClientMaterial parseFrom(ByteBuffer data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ClientMaterial parseFrom(ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static ClientMaterial parseFrom(CodedInputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static ClientMaterial parseFrom(CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Consumes the stream to its end as one message.
         */
        public static ClientMaterial parseFrom(InputStream input)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
        }

        public static ClientMaterial parseFrom(InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static ClientMaterial parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static ClientMaterial parseFrom(byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Shared parser; CipherMaterialV2 also uses it to read its field 1.
         */
        public static Parser<ClientMaterial> parser() {
            return PARSER;
        }

        /**
         * Compares the three byte fields by content, then unknown fields.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof ClientMaterial)) {
                return super.equals(obj);
            }
            ClientMaterial other = (ClientMaterial) obj;

            boolean result = true;
            result = result && getKeystoreCipherDEK()
                .equals(other.getKeystoreCipherDEK());
            result = result && getSeCipherDEK()
                .equals(other.getSeCipherDEK());
            result = result && getSha256DEK()
                .equals(other.getSha256DEK());
            result = result && unknownFields.equals(other.unknownFields);
            return result;
        }

        /**
         * Cached with 0 meaning not computed. After 41 and the descriptor, each of the three
         * fields contributes through the 37 and 53 steps, then the unknown fields through 29.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            hash = (37 * hash) + KEYSTORECIPHERDEK_FIELD_NUMBER;
            hash = (53 * hash) + getKeystoreCipherDEK().hashCode();
            hash = (37 * hash) + SECIPHERDEK_FIELD_NUMBER;
            hash = (53 * hash) + getSeCipherDEK().hashCode();
            hash = (37 * hash) + SHA256DEK_FIELD_NUMBER;
            hash = (53 * hash) + getSha256DEK().hashCode();
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Package-private writers that let the Builder fill a new message's private fields.
         */
        static void setKeystoreCipherDEK2(ClientMaterial message, ByteString value) {
            message.keystoreCipherDEK_ = value;
        }

        static void setSeCipherDEK2(ClientMaterial message, ByteString value) {
            message.seCipherDEK_ = value;
        }

        static void setSha256DEK2(ClientMaterial message, ByteString value) {
            message.sha256DEK_ = value;
        }

        /**
         * Created during class initialization, with all three fields empty.
         */
        private static final ClientMaterial DEFAULT_INSTANCE =
            new ClientMaterial();

        /**
         * Each parse runs the streaming constructor below on a new instance.
         */
        private static final Parser<ClientMaterial>
            PARSER = new AbstractParser<ClientMaterial>() {
            @Override
            public ClientMaterial parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
                return new ClientMaterial(input, extensionRegistry);
            }
        };

        /**
         * The three byte fields are expected to be non-null, since writeTo calls isEmpty on each.
         */
        private ByteString keystoreCipherDEK_;

        private ByteString seCipherDEK_;

        private ByteString sha256DEK_;

        /**
         * Only 1 is ever stored; nothing in ClientMaterial is required.
         */
        private byte memoizedIsInitialized = -1;

        private ClientMaterial(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Defaults: all three byte strings empty.
         */
        private ClientMaterial() {
            keystoreCipherDEK_ = ByteString.EMPTY;
            seCipherDEK_ = ByteString.EMPTY;
            sha256DEK_ = ByteString.EMPTY;
        }

        /**
         * Tags 10, 18 and 26 fill fields 1 to 3, with a later occurrence replacing an earlier one.
         * Any other tag is kept as an unknown field, and an end-group tag stops the loop.
         */
        private ClientMaterial(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            // Starts from empty defaults, so absent fields stay empty.
            this();
            UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 10: {

                            keystoreCipherDEK_ = input.readBytes();
                            break;
                        }
                        case 18: {

                            seCipherDEK_ = input.readBytes();
                            break;
                        }
                        case 26: {

                            sha256DEK_ = input.readBytes();
                            break;
                        }
                        // Preserves unexpected tags in unknownFields. A false return signals an
                        // end-group tag and ends parsing.
                        default: {
                            if (!parseUnknownFieldProto3(
                                input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // The partially parsed message travels with the exception, so a builder can keep
                // what was read.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
            } finally {
                // Stores unknown fields on both success and failure.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            ClientMaterialOrBuilder {

            /**
             * Builder copies of the three fields, starting empty.
             */
            private ByteString keystoreCipherDEK_ = ByteString.EMPTY;

            private ByteString seCipherDEK_ = ByteString.EMPTY;

            private ByteString sha256DEK_ = ByteString.EMPTY;

            private Builder() {
                maybeForceBuilderInitialization();
            }

            /**
             * Parent-aware constructor used when this message is edited as CipherMaterialV2's
             * field 1.
             */
            private Builder(
                GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }
            private void maybeForceBuilderInitialization() {
                if (GeneratedMessageV3
                    .alwaysUseFieldBuilders) {
                }
            }
            public static final Descriptors.Descriptor getDescriptor() {
                return AndesCryptoKitProto.internal_static_ClientMaterial_descriptor;
            }

            /**
             * Parses one message and merges it. On failure, the partial result is merged in before
             * rethrowing.
             */
            @Override
            public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
                ClientMaterial parsedMessage = null;
                try {
                    parsedMessage = ClientMaterial.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ClientMaterial) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Never throws here, because the message's initialization check always returns true.
             */
            @Override
            public ClientMaterial build() {
                ClientMaterial result = buildPartial();
                if (!result.isInitialized()) {
                    throw AbstractMessage.Builder.newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies the three byte fields into a new message through the static helpers.
             */
            @Override
            public ClientMaterial buildPartial() {
                ClientMaterial result = new ClientMaterial(
                    this);
                ClientMaterial.setKeystoreCipherDEK2(result, keystoreCipherDEK_);
                ClientMaterial.setSeCipherDEK2(result, seCipherDEK_);
                ClientMaterial.setSha256DEK2(result, sha256DEK_);
                onBuilt();
                return result;
            }

            /**
             * Restores all three fields to EMPTY; the superclass also drops unknown fields.
             */
            @Override
            public Builder clear() {
                super.clear();
                keystoreCipherDEK_ = ByteString.EMPTY;
                seCipherDEK_ = ByteString.EMPTY;
                sha256DEK_ = ByteString.EMPTY;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return AndesCryptoKitProto.internal_static_ClientMaterial_descriptor;
            }

            @Override
            public ClientMaterial getDefaultInstanceForType() {
                return ClientMaterial.getDefaultInstance();
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return AndesCryptoKitProto.internal_static_ClientMaterial_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                        ClientMaterial.class, ClientMaterial.Builder.class);
            }

            /**
             * Builds a partial message and merges it into a fresh builder, giving an independent
             * copy.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFieldsProto3(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

            /**
             * Always true: ClientMaterial has no required fields.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Typed path for ClientMaterial; any other type goes to the superclass's reflective
             * merge.
             */
            @Override
            public Builder mergeFrom(
                Message other) {
                if (other instanceof ClientMaterial) {
                    return mergeFrom((ClientMaterial) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Copies each field unless it is the ByteString.EMPTY instance, so an empty field in
             * other leaves this builder's value in place.
             */
            public Builder mergeFrom(ClientMaterial other) {
                if (other == ClientMaterial.getDefaultInstance()) {
                    return this;
                }
                if (other.getKeystoreCipherDEK() != ByteString.EMPTY) {
                    setKeystoreCipherDEK(other.getKeystoreCipherDEK());
                }
                if (other.getSeCipherDEK() != ByteString.EMPTY) {
                    setSeCipherDEK(other.getSeCipherDEK());
                }
                if (other.getSha256DEK() != ByteString.EMPTY) {
                    setSha256DEK(other.getSha256DEK());
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public ByteString getKeystoreCipherDEK() {
                return keystoreCipherDEK_;
            }

            /**
             * null throws NullPointerException. An empty value is kept but not serialized.
             */
            public Builder setKeystoreCipherDEK(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                keystoreCipherDEK_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets to the default instance's empty value.
             */
            public Builder clearKeystoreCipherDEK() {

                keystoreCipherDEK_ = getDefaultInstance().getKeystoreCipherDEK();
                onChanged();
                return this;
            }

            public ByteString getSeCipherDEK() {
                return seCipherDEK_;
            }

            /**
             * Same contract as the other byte setters, for field 2.
             */
            public Builder setSeCipherDEK(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                seCipherDEK_ = value;
                onChanged();
                return this;
            }

            public Builder clearSeCipherDEK() {

                seCipherDEK_ = getDefaultInstance().getSeCipherDEK();
                onChanged();
                return this;
            }

            public ByteString getSha256DEK() {
                return sha256DEK_;
            }

            /**
             * Same contract again, for field 3; the bytes are stored without inspection.
             */
            public Builder setSha256DEK(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                sha256DEK_ = value;
                onChanged();
                return this;
            }

            /**
             * Resets field 3 to the default's empty ByteString.
             */
            public Builder clearSha256DEK() {

                sha256DEK_ = getDefaultInstance().getSha256DEK();
                onChanged();
                return this;
            }
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        @Override
        public ByteString getKeystoreCipherDEK() {
            return keystoreCipherDEK_;
        }

        @Override
        public ByteString getSeCipherDEK() {
            return seCipherDEK_;
        }

        @Override
        public ByteString getSha256DEK() {
            return sha256DEK_;
        }

        /**
         * Cached result; with no required fields it always ends up true.
         */
        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }

            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes fields 1 to 3 in order when non-empty, then unknown fields.
         */
        @Override
        public void writeTo(CodedOutputStream output)
            throws IOException {
            if (!keystoreCipherDEK_.isEmpty()) {
                output.writeBytes(1, keystoreCipherDEK_);
            }
            if (!seCipherDEK_.isEmpty()) {
                output.writeBytes(2, seCipherDEK_);
            }
            if (!sha256DEK_.isEmpty()) {
                output.writeBytes(3, sha256DEK_);
            }
            unknownFields.writeTo(output);
        }

        /**
         * Cached in memoizedSize. A 40-byte keystoreCipherDEK alone gives 1 + 1 + 40 = 42 bytes,
         * and a nested copy inside CipherMaterialV2 adds 2 more for its tag and length.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) {
                return size;
            }

            size = 0;
            if (!keystoreCipherDEK_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(1, keystoreCipherDEK_);
            }
            if (!seCipherDEK_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(2, seCipherDEK_);
            }
            if (!sha256DEK_.isEmpty()) {
                size += CodedOutputStream
                    .computeBytesSize(3, sha256DEK_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(
            BuilderParent parent) {
            return new Builder(parent);
        }

        /**
         * The default instance gets a fresh builder; any other instance is copied in by the typed
         * mergeFrom.
         */
        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Parser<ClientMaterial> getParserForType() {
            return PARSER;
        }

        @Override
        public ClientMaterial getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }



    /**
     * Read interface shared by ClientMaterial and its Builder.
     */
    public interface ClientMaterialOrBuilder extends
        MessageOrBuilder {
        ByteString getKeystoreCipherDEK();

        ByteString getSeCipherDEK();

        ByteString getSha256DEK();
    }

    /**
     * Package-private accessors that expose the descriptors and accessor tables built in the
     * static initializer to other code in this package.
     */
    static Descriptors.Descriptor getCipherMaterialV2Descriptor() {
        return internal_static_CipherMaterialV2_descriptor;
    }

    static GeneratedMessageV3.FieldAccessorTable getCipherMaterialV2FieldAccessorTable() {
        return internal_static_CipherMaterialV2_fieldAccessorTable;
    }

    static Descriptors.Descriptor getClientMaterialDescriptor() {
        return internal_static_ClientMaterial_descriptor;
    }

    static GeneratedMessageV3.FieldAccessorTable getClientMaterialFieldAccessorTable() {
        return internal_static_ClientMaterial_fieldAccessorTable;
    }

    static Descriptors.Descriptor getRemoteAttestationDescriptor() {
        return internal_static_RemoteAttestation_descriptor;
    }

    static GeneratedMessageV3.FieldAccessorTable getRemoteAttestationFieldAccessorTable() {
        return internal_static_RemoteAttestation_fieldAccessorTable;
    }

    static Descriptors.Descriptor getServerMaterialDescriptor() {
        return internal_static_ServerMaterial_descriptor;
    }

    static GeneratedMessageV3.FieldAccessorTable getServerMaterialFieldAccessorTable() {
        return internal_static_ServerMaterial_fieldAccessorTable;
    }

    /**
     * Within this file it is called only from the assigner callback in the static initializer. A
     * later call would change what getDescriptor returns, while the per-message descriptors would
     * keep pointing at the first one.
     */
    static void setDescriptor(Descriptors.FileDescriptor fileDescriptor) {
        descriptor = fileDescriptor;
    }
}
