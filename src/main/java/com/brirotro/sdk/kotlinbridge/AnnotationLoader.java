/*
 * Declares a loader that writes class or package data through a family of visitor callbacks and
 * also exposes a file header, a version name and a ClassId. The visitors nest by return type: an
 * ArgumentVisitorFactory hands out member visitors, a member visitor hands out class visitors, and
 * a class visitor hands out constant visitors for arrays or further class visitors for nested
 * values. Each level has its own visitEnd. Any method marked @Nullable may return null, so callers
 * must check the result before descending.
 */
package com.brirotro.sdk.kotlinbridge;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.Name;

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
        ClassVisitor visitMember(@NotNull ClassId classReference,
                @NotNull kotlin.reflect.jvm.internal.impl.descriptors.SourceElement source);
    }

    public interface ClassVisitor {
        @Nullable
        ConstantVisitor visitArray(@NotNull Name name);

        void visitConstant(@NotNull Name name, @NotNull kotlin.reflect.jvm.internal.impl.resolve.constants.ClassLiteralValue value);

        @Nullable
        ClassVisitor visitNested(@NotNull Name name, @NotNull ClassId classReference);

        void visitEnd();

        void visitEnumEntry(@NotNull Name name, @NotNull ClassId enumClass, @NotNull Name entryName);

        void visit(@Nullable Name name, @Nullable Object value);
    }

    public interface ConstantVisitor {
        void visitConstantValue(@NotNull kotlin.reflect.jvm.internal.impl.resolve.constants.ClassLiteralValue value);

        void visitEnumEntry(@NotNull ClassId enumClass, @NotNull Name entryName);

        void visitEnd();

        void visitValue(@Nullable Object value);
    }

    /**
     * Adds per-parameter access on top of MemberVisitor; the factory's visitAnnotation returns
     * this richer type, while visitArgument returns the plain one.
     */
    public interface ExtendedMemberVisitor extends MemberVisitor {
        @Nullable
        ClassVisitor visitParameter(int index, @NotNull ClassId classReference,
                @NotNull kotlin.reflect.jvm.internal.impl.descriptors.SourceElement source);
    }

    void writePackageData(@NotNull ArgumentVisitorFactory factory, @Nullable byte[] data);

    void writeClassData(@NotNull MemberVisitor visitor, @Nullable byte[] data);

    @NotNull
    kotlin.reflect.jvm.internal.impl.load.kotlin.header.KotlinClassHeader getFileHeader();

    @NotNull
    String getVersionName();

    @NotNull
    ClassId getStringTable();
}
