/*
 * Declares a lookup that resolves a class request to a Java class model, lists the known class
 * names in a package, and returns a package model. Requests combine a class id with optional
 * class-file bytes and an optional outer class, and equality, hashing and printing take in all
 * three fields.
 */
package com.brirotro.sdk.resolution

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass as ClassModel
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaPackage as PackageModel
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.FqName

interface ClassDataFinder {
    fun findClass(request: ClassRequest): ClassModel?

    class ClassRequest(
        val classId: ClassId,
        private val classFileContent: ByteArray? = null,
        private val outerClass: ClassModel? = null
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ClassRequest) return false

            if (classId != other.classId) return false
            // the byte array is compared by reference
            if (classFileContent != other.classFileContent) return false
            if (outerClass != other.outerClass) return false

            return true
        }

        override fun hashCode(): Int {
            var result = classId.hashCode()
            // The content hash agrees with the reference equality above, because one array always
            // has one content; null fields add 0.
            result = 31 * result + (classFileContent?.contentHashCode() ?: 0)
            result = 31 * result + (outerClass?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // The bytes print in full, or as "null" when absent, under a label that differs from
            // the field name.
            return "Request(classId=$classId, previouslyFoundClassFileContent=${classFileContent.contentToString()}, outerClass=$outerClass)"
        }
    }

    fun findKnownClassNames(packageFqName: FqName): Set<String>?

    fun getClassData(packageFqName: FqName): PackageModel?
}
