package unnamed;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holds two lite protobuf message types and their builders. Both use proto3 rules: empty strings
 * are unset, and repeated fields are written one tagged element at a time.
 */
public final class MessageProtos {
  private MessageProtos() {}
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Message with a string label (field 1) and a repeated int64 list (field 2). It accepts both
   * packed and unpacked list input but writes unpacked.
   */
  public  static final class LongListMessage extends
      GeneratedMessageLite<
          LongListMessage, LongListMessage.LongListBuilder> implements
      LongListMessageOrBuilder {
    private LongListMessage() {
      label_ = "";
      values_ = emptyLongList();
    }
    private int bitField0;
    public static final int LABEL_FIELD_NUMBER = 1;
    private String label_;
    /**
     * <code>string label = 1;</code>
     * @return The label.
     */
    @Override
    public String getLabel() {
      return label_;
    }
    /**
     * <code>string label = 1;</code>
     * @return The bytes for label.
     */
    @Override
    public ByteString
        getLabelBytes() {
      // Encodes a fresh ByteString on each call. The field itself is kept only as a String.
      return ByteString.copyFromUtf8(label_);
    }
    /**
     * <code>string label = 1;</code>
     * @param value The label to set.
     */
    private void setLabel(
        String value) {
      Objects.requireNonNull(value);

      label_ = value;
    }
    /**
     * <code>string label = 1;</code>
     * @param value The label to set.
     */
    public static void builderSetLabel(
        LongListMessage  message,
        String value) {
      message.setLabel(value);
    }
    /**
     * <code>string label = 1;</code>
     */
  private void setLabelBytes(
        ByteString value) {
      Objects.requireNonNull(value);
      // Rejects bytes that are not valid UTF-8, so the String field never holds a lossy decoding.
      AbstractMessageLite.checkByteStringIsUtf8(value);

      label_ = value.toStringUtf8();
    }
    /**
     * <code>string label = 1;</code>
     */
    private void clearLabel() {

      // The default instance's label is always "", so this resets the field to its unset state.
      label_ = getDefaultInstance().getLabel();
    }
    /**
     * <code>string label = 1;</code>
     */
    public static void builderClearLabel(
        LongListMessage  message) {
      message.clearLabel();
    }
    /**
     * <code>string label = 1;</code>
     * @param value The label to set.
     */
    public static void builderSetLabelBytes(
        LongListMessage  message,
        ByteString value) {
      message.setLabelBytes(value);
    }

    public static final int VALUES_FIELD_NUMBER = 2;
    private Internal.LongList values_;
    /**
     * <code>repeated int64 values = 2;</code>
     * @return A list containing the values.
     */
    @Override
    public List<Long>
        getValuesList() {
      return values_;
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @return The count of values.
     */
    @Override
    public int getValuesCount() {
      return values_.size();
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param index The index of the element to return.
     * @return The values at the given index.
     */
    @Override
    public long getValue(int index) {
      return values_.getLong(index);
    }
    /**
     * Lists may be frozen (the default instance's, or after MAKE_IMMUTABLE). This swaps in a
     * private mutable copy before any write, so shared lists are never changed.
     */
    private void ensureValuesIsMutable() {
      if (!values_.isModifiable()) {
        values_ =
            mutableCopy(values_);
       }
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param index The index to set the value at.
     * @param value The values to set.
     */
    private void setValueAt(
        int index, long value) {
      ensureValuesIsMutable();
      values_.setLong(index, value);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param index The index to set the value at.
     * @param value The value to set.
     */
    public static void builderSetValue(
        LongListMessage  message,
        int index, long value) {
      message.setValueAt(index, value);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param value The values to add.
     */
    private void addValue(long value) {
      ensureValuesIsMutable();
      values_.addLong(value);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param value The values to add.
     */
    public static void builderAddValue(
        LongListMessage  message,
        long value) {
      message.addValue(value);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param value The values to add.
     */
    private void addAllValues(
        Iterable<? extends Long> value) {
      ensureValuesIsMutable();
      // addAll appends to the list made mutable above. The Iterable's elements are added in
      // iteration order.
      com.google.protobuf.AbstractMessageLite.addAll(
          value, values_);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param value The values to add.
     */
    public static void builderAddAllValues(
        LongListMessage  message,
        Iterable value) {
      message.addAllValues(value);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     */
    private void clearValues() {
      // Replaces the list rather than clearing it in place, because the current list may be frozen
      // and shared.
      values_ = emptyLongList();
    }
    /**
     * <code>repeated int64 values = 2;</code>
     */
    public static void builderClearValues(
        LongListMessage  message) {
      message.clearValues();
    }
    public static LongListMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }
    /**
     * All parse entry points delegate to the library, using the default instance as the template
     * for new messages.
     */
    public static LongListMessage parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LongListMessage parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LongListMessage parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static LongListMessage parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static LongListMessage parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LongListMessage parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix first, then exactly that many bytes as one message.
     */
    public static LongListMessage parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static LongListMessage parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static LongListMessage parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static LongListMessage parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static LongListBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static LongListBuilder newBuilder(LongListMessage prototype) {
      // Starts from a builder over the empty default, then merges the prototype's fields into it.
      return (LongListBuilder) ((LongListBuilder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static final class LongListBuilder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          LongListMessage, LongListMessage.LongListBuilder> implements
        LongListMessageOrBuilder {
      // Construct using LongListMessage.newBuilder()
      private LongListBuilder() {
        // The builder wraps a copy of the default instance and edits it in place through the
        // static builder* helpers.
        super(LongListMessage.defaultInstance());
      }

      /**
       * <code>string label = 1;</code>
       * @return The label.
       */
      @Override
      public String getLabel() {
        return instance.getLabel();
      }
      /**
       * <code>string label = 1;</code>
       * @return The bytes for label.
       */
      @Override
      public ByteString
          getLabelBytes() {
        return instance.getLabelBytes();
      }
      /**
       * <code>string label = 1;</code>
       */
      public LongListBuilder clearLabel() {
        // Copies the wrapped message before the first change, so messages already built from this
        // builder keep their values.
        copyOnWrite();
        LongListMessage.builderClearLabel(instance);
        return this;
      }
      /**
       * <code>string label = 1;</code>
       * @param value The label to set.
       */
      public LongListBuilder setLabel(
          String value) {
        copyOnWrite();
        LongListMessage.builderSetLabel(instance, value);
        return this;
      }
      /**
       * <code>string label = 1;</code>
       * @param value The label to set.
       */
      public LongListBuilder setLabelBytes(
          ByteString value) {
        copyOnWrite();
        LongListMessage.builderSetLabelBytes(instance, value);
        return this;
      }

    /**
     * <code>repeated int64 values = 2;</code>
     * @return A list containing the values.
     */
    @Override
    public List<Long>
    getValuesList() {
      // Wrapped read-only so callers cannot change the builder's list without going through
      // copyOnWrite.
      return Collections.unmodifiableList(
	  ((LongListMessage) instance).getValuesList());
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @return The count of values.
     */
    @Override
    public int getValuesCount() {
      return instance.getValuesCount();
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param index The index of the element to return.
     * @return The values at the given index.
     */
    @Override
    public long getValue(int index) {
      return instance.getValue(index);
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param index The index to set the value at.
     * @param value The values to set.
     * @return This builder for chaining.
     */
    public LongListBuilder setValue(
	int index, long value) {
        copyOnWrite();
        LongListMessage.builderSetValue(instance, index, value);
      return this;
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param value The values to add.
     * @return This builder for chaining.
     */
    public LongListBuilder addValue(long value) {
      copyOnWrite();
      LongListMessage.builderAddValue(instance, value);
      return this;
    }
    /**
     * <code>repeated int64 values = 2;</code>
     * @param value The values to add.
     * @return This builder for chaining.
     */
    public LongListBuilder addAllValues(
	Iterable<? extends Long> value) {
        copyOnWrite();
	LongListMessage.builderAddAllValues(instance, value);
        return this;
      }
    /**
     * <code>repeated int64 values = 2;</code>
     * @return This builder for chaining.
     */
    public LongListBuilder clearValues() {      copyOnWrite();
      LongListMessage.builderClearValues(instance);
      return this;
    }

    }
    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new LongListMessage();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Freezes the list so a built or parsed message cannot be changed through it. Later
          // writes must copy first.
          values_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new LongListBuilder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          LongListMessage other = (LongListMessage) arg1;
          // The presence flags passed to the visitor are "non-empty", matching the rule that an
          // empty string is the unset default.
          label_ = visitor.visitString(
              !label_.isEmpty(), label_,
              !other.label_.isEmpty(), other.label_);
          values_= visitor.visitLongList(values_, other.values_);
          if (visitor == MergeFromVisitor
              .INSTANCE) {
            bitField0 |= other.bitField0;
          }
        return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          try {
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                // A tag of 0 means end of input. A well-formed stream never encodes field 0.
                case 0:
                  done = true;
                  break;
                // Unknown fields are skipped and dropped. skipField returns false on an end-group
                // tag, which also ends this message.
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tag 10 is field 1, length-delimited: (1 << 3) | 2.
                case 10: {
                  java.lang.String s = input.readStringRequireUtf8();
                  label_ = s;
                  break;
                }
                // Tag 16 is field 2 as a single varint, the unpacked form that writeTo emits.
                case 16: {
                  if (!values_.isModifiable()) {
                    values_ =
                        mutableCopy(values_);
                  }
                  values_.addLong(input.readInt64());
                  break;
                }
                // Tag 18 is field 2 in packed form: one length prefix followed by back-to-back
                // varints. Both this and the unpacked tag 16 must be accepted, and both append to
                // the same list.
                case 18: {
                  int length = input.readRawVarint32();
                  // Limits reading to the packed run so the loop below stops at its end rather
                  // than consuming later fields. The old limit is returned so it can be restored
                  // by popLimit.
                  int limit = input.pushLimit(length);
                  // Copies only when the run actually holds bytes, so an empty packed run leaves a
                  // frozen list untouched and allocates nothing.
                  if (!values_.isModifiable() &&
                      input.getBytesUntilLimit() > 0) {
                    values_ =
                        mutableCopy(values_);
                  }
                  while (input.getBytesUntilLimit() > 0) {
                    values_.addLong(input.readInt64());
                  }
                  // Restores the outer limit. Without this, every later field would read as end of
                  // input.
                  input.popLimit(limit);
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
          }
          // falls through to return the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation. PARSER is volatile so a thread that sees it non-null
          // also sees a fully built parser.
          if (PARSER == null) {
            synchronized (LongListMessage.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
      }
      default: {
          throw new UnsupportedOperationException();
        }
      }
    }

    /**
     * Shared immutable empty instance. It backs parsing, builders and the clear methods, so it
     * must never be mutated.
     */
    private static final LongListMessage DEFAULT_INSTANCE;
    private static volatile Parser<LongListMessage> PARSER;
      static {
        // Freezing here makes the shared empty list read-only. Any later write goes through
        // ensureValuesIsMutable and copies the list first.
        DEFAULT_INSTANCE = new LongListMessage();
      DEFAULT_INSTANCE.makeImmutable();
        }
    public static LongListMessage defaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<LongListMessage> getParser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  public int getSerializedSize() {
    // -1 marks a size that has not been computed yet. Once stored, the size is reused, which is
    // only correct while the message is no longer mutated.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

      size = 0;
      // Empty strings are the field default and are neither counted nor written, so "" and an
      // unset label produce the same bytes.
      if (!label_.isEmpty()) {
        // computeStringSize includes the tag and the length prefix. Example: label "abc" costs 1 +
        // 1 + 3 = 5 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getLabel());
      }
      {
        int dataSize = 0;
        for (int i = 0;
            i < values_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeInt64SizeNoTag(values_.getLong(i));
        }
        size += dataSize;
        // Each value is written unpacked with its own tag. The tag for field 2 as a varint is 16,
        // which fits in one byte, so one byte is added per element. Example: [1, 300] gives 3 + 2
        // = 5 bytes. This must stay in step with writeTo.
        size += 1 * getValuesList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }

  public void writeTo(CodedOutputStream output)
      throws IOException {
      // Fills the memoized size before writing. The returned value is not used here.
      getSerializedSize();
      if (!label_.isEmpty()) {
        output.writeString(1, getLabel());
      }
      for (int i = 0;
          i < values_.size(); i++) {
        // Writes each value with its own tag (unpacked), matching the one-byte-per-element count
        // in getSerializedSize.
        output.writeInt64(2, values_.getLong(i));
      }
    }
  }

  public interface LongListMessageOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * <code>repeated int64 values = 2;</code>
     * @return A list containing the values.
     */
    List<Long> getValuesList();
    /**
     * <code>repeated int64 values = 2;</code>
     * @return The count of values.
     */
    int getValuesCount();
    /**
     * <code>repeated int64 values = 2;</code>
     * @param index The index of the element to return.
     * @return The values at the given index.
     */
    long getValue(int index);

    /**
     * <code>string label = 1;</code>
     * @return The label.
     */
    String getLabel();
    /**
     * <code>string label = 1;</code>
     * @return The bytes for label.
     */
    ByteString
        getLabelBytes();

  }

  /**
   * Message with three singular strings (fields 1 to 3) and a repeated string list (field 4).
   * Strings set through setters or parsing must be valid UTF-8.
   */
  public  static final class DeviceInfo2 extends
      GeneratedMessageLite<
          DeviceInfo2, DeviceInfo2.DeviceInfoBuilder> implements
      DeviceInfoOrBuilder {
    private DeviceInfo2() {
      name_ = "";
      version_ = "";
      deviceName_ = "";
      data_ = emptyProtobufList();
    }
    private int bitField0;
    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;
    /**
     * <code>string name = 1;</code>
     * @return The name.
     */
    @Override
    public String getName() {
      return name_;
    }
    /**
     * <code>string name = 1;</code>
     * @return The bytes for name.
     */
    @Override
    public ByteString
        getNameBytes() {
      return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 1;</code>
     * @param value The name to set.
     */
    private void setName(
        String value) {
      Objects.requireNonNull(value);

      name_ = value;
    }
    public static void builderSetName(
        DeviceInfo2  message,
        String value) {
      message.setName(value);
    }
    /**
     * <code>string name = 1;</code>
     */
    private void clearName() {

      name_ = getDefaultInstance().getName();
    }
    public static void builderClearName(
        DeviceInfo2  message) {
      message.clearName();
    }
    /**
     * <code>string name = 1;</code>
     * @param value The bytes for name to set.
     */
    private void setNameBytes(
        ByteString value) {
      Objects.requireNonNull(value);
      AbstractMessageLite.checkByteStringIsUtf8(value);

      name_ = value.toStringUtf8();
    }
    public static void builderSetNameBytes(
        DeviceInfo2  message,
        ByteString value) {
      message.setNameBytes(value);
    }

    public static final int VERSION_FIELD_NUMBER = 2;
    private String version_;
    /**
     * <code>string version = 2;</code>
     * @return The version.
     */
    @Override
    public String getVersion() {
      return version_;
    }
    /**
     * <code>string version = 2;</code>
     * @return The bytes for version.
     */
    @Override
    public ByteString
        getVersionBytes() {
      return ByteString.copyFromUtf8(version_);
    }
    /**
     * <code>string version = 2;</code>
     * @param value The version to set.
     */
    private void setVersion(
        String value) {
      Objects.requireNonNull(value);

      version_ = value;
    }
    public static void builderSetVersion(
        DeviceInfo2  message,
        String value) {
      message.setVersion(value);
    }
    /**
     * <code>string version = 2;</code>
     */
    private void clearVersion() {

      version_ = getDefaultInstance().getVersion();
    }
    public static void builderClearVersion(
        DeviceInfo2  message) {
      message.clearVersion();
    }
    /**
     * <code>string version = 2;</code>
     * @param value The bytes for version to set.
     */
    private void setVersionBytes(
        ByteString value) {
      Objects.requireNonNull(value);
      AbstractMessageLite.checkByteStringIsUtf8(value);

      version_ = value.toStringUtf8();
    }
    public static void builderSetVersionBytes(
        DeviceInfo2  message,
        ByteString value) {
      message.setVersionBytes(value);
    }

    public static final int DEVICE_NAME_FIELD_NUMBER = 3;
    private String deviceName_;
    /**
     * <code>string device_name = 3;</code>
     * @return The deviceName.
     */
    @Override
    public String getDeviceName() {
      return deviceName_;
    }
    /**
     * <code>string device_name = 3;</code>
     * @return The bytes for deviceName.
     */
    @Override
    public ByteString
        getDeviceNameBytes() {
      return ByteString.copyFromUtf8(deviceName_);
    }
    /**
     * <code>string device_name = 3;</code>
     * @param value The deviceName to set.
     */
    private void setDeviceName(
        String value) {
      Objects.requireNonNull(value);

      deviceName_ = value;
    }
    public static void builderSetDeviceName(
        DeviceInfo2  message,
        String value) {
      message.setDeviceName(value);
    }
    /**
     * <code>string device_name = 3;</code>
     */
    private void clearDeviceName() {

      deviceName_ = getDefaultInstance().getDeviceName();
    }
    public static void builderClearDeviceName(
        DeviceInfo2  message) {
      message.clearDeviceName();
    }
    /**
     * <code>string device_name = 3;</code>
     * @param value The bytes for deviceName to set.
     */
    private void setDeviceNameBytes(
        com.google.protobuf.ByteString value) {
      Objects.requireNonNull(value);
      AbstractMessageLite.checkByteStringIsUtf8(value);

      deviceName_ = value.toStringUtf8();
    }
    public static void builderSetDeviceNameBytes(
        DeviceInfo2  message,
        ByteString value) {
      message.setDeviceNameBytes(value);
    }

    public static final int DATA_FIELD_NUMBER = 4;
    private Internal.ProtobufList<String> data_;
    /**
     * <code>repeated string data = 4;</code>
     * @return A list containing the data.
     */
    @Override
    public List<String>
        getDataList() {
      return data_;
    }
    /**
     * <code>repeated string data = 4;</code>
     * @return The count of data.
     */
    @Override
    public int getDataCount() {
      return data_.size();
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param index The index of the element to return.
     * @return The data at the given index.
     */
    @Override
    public String getData(int index) {
      return data_.get(index);
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param index The index of the value to return.
     * @return The bytes of the data at the given index.
     */
    @Override
    public ByteString
        getDataBytes(int index) {
      return
          ByteString.copyFromUtf8(
              data_.get(index));
    }
    /**
     * Copy-on-write guard, as for the long list: a frozen shared list is replaced by a mutable
     * copy before the first write.
     */
    private void ensureDataIsMutable() {
      if (!data_.isModifiable()) {
        data_ =
            mutableCopy(data_);
      }
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param index The index of the value to set.
     */
    private void setData(
        int index,
        String value) {
      // The null check comes before the copy, so a null value leaves the list as it was. An
      // out-of-range index fails in set.
      Objects.requireNonNull(value);
      ensureDataIsMutable();
      data_.set(index, value);

    }
    public static void builderSetData(
        DeviceInfo2  message,
        int index,
        String value) {
      message.setData(index, value);
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param value The data to add.
     */
    private void addData(
        String value) {
      Objects.requireNonNull(value);
      ensureDataIsMutable();
      data_.add(value);
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param value The data to add.
     */
    public static void builderAddData(
        DeviceInfo2  message,
        String value) {
      message.addData(value);
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param values The data to add.
     */
    private void addAllData(
        Iterable<String> values) {
      ensureDataIsMutable();
      AbstractMessageLite.addAll(
          values, data_);
    }

    public static void builderAddAllData(
        DeviceInfo2  message,
        Iterable values) {
      message.addAllData(values);
    }
    /**
     * <code>repeated string data = 4;</code>
     */
    private void clearData() {
      // Swaps in the shared empty list instead of clearing in place, since the old list may be
      // frozen.
      data_ = emptyProtobufList();
    }
    public static void builderClearData(
        DeviceInfo2  message) {
      message.clearData();
    }
    /**
     * <code>repeated string data = 4;</code>
     * @param value The bytes of the data to add.
     */
    private void addDataBytes(
        ByteString value) {
      Objects.requireNonNull(value);
      // Validation comes before ensureDataIsMutable, so invalid bytes leave the list unchanged.
      AbstractMessageLite.checkByteStringIsUtf8(value);
      ensureDataIsMutable();
      data_.add(value.toStringUtf8());
    }
    public static void builderAddDataBytes(
        DeviceInfo2  message,
        ByteString value) {
      message.addDataBytes(value);
    }
    public static DeviceInfo2 getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static Parser<DeviceInfo2> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
    public static DeviceInfo2 parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static DeviceInfo2 parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DeviceInfo2 parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static DeviceInfo2 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static DeviceInfo2 parseFrom(java.io.InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DeviceInfo2 parseFrom(java.io.InputStream input,
                                       ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DeviceInfo2 parseDelimitedFrom(java.io.InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static DeviceInfo2 parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static DeviceInfo2 parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static DeviceInfo2 parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static DeviceInfoBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static DeviceInfoBuilder newBuilder(DeviceInfo2 prototype) {
      return (DeviceInfoBuilder) ((DeviceInfoBuilder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
    }

    public static final class DeviceInfoBuilder extends
        GeneratedMessageLite.Builder<
          DeviceInfo2, DeviceInfoBuilder> implements
        DeviceInfoOrBuilder {
      // Construct using DeviceInfo2.newBuilder()
      private DeviceInfoBuilder() {
        super(DeviceInfo2.defaultInstance());
      }

      @Override
      public String getData(int index) {
        return instance.getData(index);
      }
      @Override
      public String getDeviceName() {
        return instance.getDeviceName();
      }
      /**
       * <code>string version = 2;</code>
       * @return The version.
       */
      @Override
      public String getVersion() {
        return instance.getVersion();
      }
      @Override
      public ByteString
          getVersionBytes() {
        return instance.getVersionBytes();
      }
      @Override
      public ByteString
       getDeviceNameBytes() {
        return instance.getDeviceNameBytes();
      }
      /**
       * <code>string device_name = 3;</code>
       */
      public DeviceInfoBuilder setDeviceNameBytes(
          ByteString value) {
      // Copy first so earlier build() results are not changed by this set.
      copyOnWrite();
        DeviceInfo2.builderSetDeviceNameBytes(instance, value);
      return this;
    }
    /**
     * <code>string version = 2;</code>
     * @param value The version to set.
     * @return This builder for chaining.
     */
    public DeviceInfoBuilder setVersion(
        String value) {
      copyOnWrite();
      DeviceInfo2.builderSetVersion(instance, value);
      return this;
    }
    /**
     * <code>string version = 2;</code>
     * @return This builder for chaining.
     */
    public DeviceInfoBuilder clearVersion() {      copyOnWrite();
    DeviceInfo2.builderClearVersion(instance);
      return this;
    }
    /**
     * <code>string version = 2;</code>
     * @param value The bytes for version to set.
     * @return This builder for chaining.
     */
    public DeviceInfoBuilder setVersionBytes(
        ByteString value) {
      copyOnWrite();
      DeviceInfo2.builderSetVersionBytes(instance, value);
      return this;
    }
    /**
     * <code>string device_name = 3;</code>
     * @param value The deviceName to set.
     * @return This builder for chaining.
     */
    public DeviceInfoBuilder setDeviceName(
        String value) {
      copyOnWrite();
      DeviceInfo2.builderSetDeviceName(instance, value);
    return this;
    }
      @Override
      public int getDataCount() {
        return instance.getDataCount();
      }
      @Override
      public List<String>
          getDataList() {
        // Read-only view, so edits must go through the builder methods that copy first.
        return Collections.unmodifiableList(
            ((DeviceInfo2) instance).getDataList());
      }
      @Override
      public ByteString
          getDataBytes(int index) {
        return instance.getDataBytes(index);
      }
      /**
       * <code>string name = 1;</code>
       * @return The name.
       */
      @Override
      public String getName() {
        return instance.getName();
      }
      /**
       * <code>string name = 1;</code>
       * @return The bytes for name.
       */
      @Override
      public ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>repeated string data = 4;</code>
       * @param values The data to add.
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder addAllData(
          Iterable<String> values) {
        // Copies before appending, so a list shared with a built message is never extended.
        copyOnWrite();
        DeviceInfo2.builderAddAllData(instance, values);
        return this;
      }
      /**
       * <code>repeated string data = 4;</code>
       * @param value The data to add.
       * @return This builder for chaining.
         */
        public DeviceInfoBuilder addData(
          String value) {
        copyOnWrite();
        DeviceInfo2.builderAddData(instance, value);
        return this;
      }
      /**
       * <code>repeated string data = 4;</code>
       * @param value The bytes of the data to add.
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder addDataBytes(
          ByteString value) {
        copyOnWrite();
        DeviceInfo2.builderAddDataBytes(instance, value);
        return this;
      }
      /**
       * <code>string name = 1;</code>
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder clearName() {
        copyOnWrite();
        DeviceInfo2.builderClearName(instance);
        return this;
      }
      /**
       * <code>repeated string data = 4;</code>
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder clearData() {
        copyOnWrite();
        DeviceInfo2.builderClearData(instance);
        return this;
      }
      /**
       * <code>string device_name = 3;</code>
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder clearDeviceName() {
        copyOnWrite();
        DeviceInfo2.builderClearDeviceName(instance);
        return this;
      }
      /**
       * <code>string name = 1;</code>
       * @param value The name to set.
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder setName(
          String value) {
        copyOnWrite();
        DeviceInfo2.builderSetName(instance, value);
        return this;
      }
      /**
       * <code>string name = 1;</code>
       * @param value The bytes for name to set.
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder setNameBytes(
          ByteString value) {
        copyOnWrite();
        DeviceInfo2.builderSetNameBytes(instance, value);
        return this;
      }
      /**
       * <code>repeated string data = 4;</code>
       * @param index The index to set the value at.
       * @param value The data to set.
       * @return This builder for chaining.
       */
      public DeviceInfoBuilder setData(
          int index, String value) {
        copyOnWrite();
        DeviceInfo2.builderSetData(instance, index, value);
        return this;
      }

    }
    @Override
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new DeviceInfo2();
        }
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Only the list needs freezing. The String fields are immutable already.
          data_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new DeviceInfoBuilder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          DeviceInfo2 other = (DeviceInfo2) arg1;
          name_ = visitor.visitString(
              !name_.isEmpty(), name_,
              !other.name_.isEmpty(), other.name_);
          version_ = visitor.visitString(
              !version_.isEmpty(), version_,
              !other.version_.isEmpty(), other.version_);
          deviceName_ = visitor.visitString(
              !deviceName_.isEmpty(), deviceName_,
              !other.deviceName_.isEmpty(), other.deviceName_);
          // Repeated fields are combined by visitList rather than replaced, so a merge keeps both
          // sides' elements.
          data_= visitor.visitList(data_, other.data_);
          if (visitor == GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0 |= other.bitField0;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          try {
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
                // Tags are (field << 3) | wire type 2: 10, 18, 26 and 34 for fields 1 to 4. Each
                // string must be valid UTF-8 or the read throws.
                case 10: {
                  java.lang.String s = input.readStringRequireUtf8();

                  name_ = s;
                  break;
                }
                case 18: {
                  java.lang.String s = input.readStringRequireUtf8();

                  version_ = s;
                  break;
                }
                case 26: {
                  java.lang.String s = input.readStringRequireUtf8();

                  deviceName_ = s;
                  break;
                }
                // Each occurrence of tag 34 appends one element, so repeated entries accumulate in
                // wire order and duplicates are kept.
                case 34: {
                  java.lang.String s = input.readStringRequireUtf8();
                  if (!data_.isModifiable()) {
                    data_ =
                        GeneratedMessageLite.mutableCopy(data_);
                  }
                  data_.add(s);
                  break;
                }
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
          }
          // falls through to return the default instance
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same double-checked pattern as for the other message. The volatile field makes the
          // unlocked first read valid.
          if (PARSER == null) {
            synchronized (DeviceInfo2.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }

    private static final DeviceInfo2 DEFAULT_INSTANCE;
    private static volatile Parser<DeviceInfo2> PARSER;
      static {
       // Created and frozen once at class load. Builders start from this instance and copy it
       // before their first write.
       DEFAULT_INSTANCE = new DeviceInfo2();
       DEFAULT_INSTANCE.makeImmutable();
    }

    public static DeviceInfo2 defaultInstance() {
      return DEFAULT_INSTANCE;
    }

  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

      size = 0;
      // Singular strings are omitted when empty, so an empty value is indistinguishable from unset
      // after parsing.
      if (!name_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getName());
      }
      if (!version_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getVersion());
      }
      if (!deviceName_.isEmpty()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getDeviceName());
      }
      {
        int dataSize = 0;
        for (int i = 0;
            i < data_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(data_.get(i));
        }
        size += dataSize;
        // One tag byte per element: tag 34 fits in one byte. computeStringSizeNoTag already
        // includes each element's length prefix. Example: ["ab", ""] gives (1+2)+(1+0) = 4, plus 2
        // tag bytes = 6.
        size += 1 * getDataList().size();
      }
      memoizedSerializedSize = size;
      return size;
    }

  public void writeTo(CodedOutputStream output)
      throws IOException {
      if (!name_.isEmpty()) {
        output.writeString(1, getName());
      }
      if (!version_.isEmpty()) {
        output.writeString(2, getVersion());
      }
      if (!deviceName_.isEmpty()) {
        output.writeString(3, getDeviceName());
      }
      for (int i = 0;
          i < data_.size(); i++) {
        // An empty element is still written, unlike the singular strings, so list length survives
        // a round trip.
        output.writeString(4, data_.get(i));
      }
    }
  }

  public interface DeviceInfoOrBuilder extends
      MessageLiteOrBuilder {
    /**
     * <code>string device_name = 3;</code>
     * @return The deviceName.
     */
    String getDeviceName();
    /**
     * <code>string version = 2;</code>
     * @return The version.
     */
    String getVersion();

    /**
     * <code>string version = 2;</code>
     * @return The bytes for version.
     */
    ByteString
        getVersionBytes();
    /**
     * <code>string device_name = 3;</code>
     * @return The bytes for deviceName.
     */
    ByteString
        getDeviceNameBytes();
    /**
     * <code>repeated string data = 4;</code>
     * @return A list containing the data.
     */
    List<String>
        getDataList();
    /**
     * <code>repeated string data = 4;</code>
     * @return The count of data.
     */
    int getDataCount();
    /**
     * <code>repeated string data = 4;</code>
     * @param index The index of the element to return.
     * @return The data at the given index.
     */
    String getData(int index);
    /**
     * <code>repeated string data = 4;</code>
     * @param index The index of the value to return.
     * @return The bytes of the data at the given index.
     */
    ByteString
        getDataBytes(int index);
    /**
     * <code>string name = 1;</code>
     * @return The name.
     */
    String getName();
    /**
     * <code>string name = 1;</code>
     * @return The bytes for name.
     */
    ByteString
        getNameBytes();
  }
}
