package com.brirotro.sdk.kotlinbridge;

import com.brirotro.sdk.naming.ClassReference;
import com.brirotro.sdk.naming.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AnnotationLoader {

    public interface ArgumentVisitorFactory {
        @Nullable
        MemberVisitor visitArgument(@NotNull Name name, @NotNull String descriptor, @Nullable Object value);

        @Nullable
        ExtendedMemberVisitor visitAnnotation(@NotNull Name name, @NotNull String descriptor);
    }

    public interface MemberVisitor {
        void visitEnd();

        @Nullable
        ClassVisitor visitMember(@NotNull ClassReference classReference,
                @NotNull kotlin.reflect.jvm.internal.impl.descriptors.vvo source);
    }

    public interface ClassVisitor {
        @Nullable
        ConstantVisitor visitArray(@NotNull Name name);

        void visitConstant(@NotNull Name name, @NotNull kotlin.reflect.jvm.internal.impl.resolve.constants.vvc value);

        @Nullable
        ClassVisitor visitNested(@NotNull Name name, @NotNull ClassReference classReference);

        void visitEnd();

        void visitEnumEntry(@NotNull Name name, @NotNull ClassReference enumClass, @NotNull Name entryName);

        /**
         * Both name and value may be null, unlike the other ClassVisitor callbacks, which take
         * non-null names.
         */
        void visit(@Nullable Name name, @Nullable Object value);
    }

    public interface ConstantVisitor {
        void visitConstantValue(@NotNull kotlin.reflect.jvm.internal.impl.resolve.constants.vvc value);

        void visitEnumEntry(@NotNull ClassReference enumClass, @NotNull Name entryName);

        void visitEnd();

        void visitValue(@Nullable Object value);
    }

    /**
     * Adds parameter visits, and can be passed wherever a MemberVisitor is expected.
     */
    public interface ExtendedMemberVisitor extends MemberVisitor {
        @Nullable
        ClassVisitor visitParameter(int index, @NotNull ClassReference classReference,
                @NotNull kotlin.reflect.jvm.internal.impl.descriptors.vvo source);
    }

    /**
     * data may be null, and implementations must accept that.
     */
    void writePackageData(@NotNull ArgumentVisitorFactory factory, @Nullable byte[] data);

    /**
     * data may be null here as well.
     */
    void writeClassData(@NotNull MemberVisitor visitor, @Nullable byte[] data);

    @NotNull
    kotlin.reflect.jvm.internal.impl.load.kotlin.header.vva getFileHeader();

    @NotNull
    String getVersionName();

    @NotNull
    ClassReference getStringTable();
}
