/*
 * Builds UML class text by appending lines to a StringBuilder through extension functions. Fields
 * are grouped into static and instance sections, and methods into constructor, static and instance
 * sections. It also writes relationship lines and empty association-class blocks. Section headers
 * use the ".. Title .." separator form, and member lines are indented two spaces. These helpers
 * only add lines; any enclosing class block is left to the caller.
 */
package com.cd.classdiagramgenerator.utils

import com.cd.classdiagramgenerator.beans.FieldBean
import com.cd.classdiagramgenerator.beans.MethodBean
import com.cd.classdiagramgenerator.beans.RelationBean

object UmlHelper {

    fun StringBuilder.appendFieldsToUml(
        staticFields: List<FieldBean>,
        nonStaticFields: List<FieldBean>
    ) {
        // An empty list emits nothing, not even its header, so no empty section appears.
        if (staticFields.isNotEmpty()) {
            append(".. Static Fields ..\n")
            staticFields.forEach { field ->
                appendFieldToUml(field.accessModifier, field.name, field.type)
            }
        }

        if (nonStaticFields.isNotEmpty()) {
            append(".. Instance Fields ..\n")
            nonStaticFields.forEach { field ->
                appendFieldToUml(field.accessModifier, field.name, field.type)
            }
        }
    }

    /**
     * For '+', "count" and "Int" this appends "  + count : Int". A null type drops the " : "
     * suffix.
     */
    private fun StringBuilder.appendFieldToUml(
        accessModifierSymbol: Char,
        name: String,
        returnType: String?
    ) {
        append("  ").append(accessModifierSymbol).append(" ")
            .append(name)
            .append(if (returnType != null) " : $returnType" else "")
            .append("\n")
    }

    fun StringBuilder.appendMethodsToUml(
        constructorMethods: List<MethodBean>,
        staticMethods: List<MethodBean>,
        nonStaticMethods: List<MethodBean>
    ) {
        // Sections always come out in this order: constructors, static methods, instance methods.
        if (constructorMethods.isNotEmpty()) {
            append(".. Constructors ..\n")
            constructorMethods.forEach { method ->
                appendMethodsToUml(
                    method.accessModifier,
                    method.name,
                    method.parameterList,
                    method.type
                )
            }
        }

        if (staticMethods.isNotEmpty()) {
            append(".. Static Methods ..\n")
            staticMethods.forEach { method ->
                appendMethodsToUml(
                    method.accessModifier,
                    method.name,
                    method.parameterList,
                    method.type
                )
            }
        }

        if (nonStaticMethods.isNotEmpty()) {
            append(".. Instance Methods ..\n")
            nonStaticMethods.forEach { method ->
                appendMethodsToUml(
                    method.accessModifier,
                    method.name,
                    method.parameterList,
                    method.type
                )
            }
        }
    }

    /**
     * For '+', "add", ["a: Int"] and "Unit" this appends "  + add (a: Int) : Unit". With no
     * parameters and a null type, it appends "  + add()" with no space before the parentheses.
     */
    private fun StringBuilder.appendMethodsToUml(
        accessModifier: Char,
        name: String,
        parameterList: List<String>,
        returnType: String?
    ) {
        append("  ").append(accessModifier).append(" ")
            .append(name)
            .append(if (parameterList.isNotEmpty()) " " else "")
            .append("(${parameterList.joinToString(", ")})")
            .append(if (returnType != null) " : $returnType" else "")
            .append("\n")
    }

    /**
     * Each relation becomes one line of the form "A symbol B : label", in list order, with
     * duplicates kept.
     */
    fun StringBuilder.appendAllRelationshipsToUml(relationshipList: List<RelationBean>) {
        relationshipList.forEach { relationship ->
            append(
                relationship.representedClassName + " ${relationship.relationTypeEnum.symbol} " +
                        relationship.relationshipClassName + " : ${relationship.relationTypeEnum.textToShow}\n"
            )
        }
    }

    fun StringBuilder.appendAssociationClassToUml(
        className: String?,
        classType: String,
        stereotype: String
    ) {
        // A null name appends nothing. Otherwise an empty block is written, for example "class Foo
        // {\n}\n" when the stereotype is empty.
        if (className != null) {
            append(
                "$classType $className $stereotype{\n" +
                        "}\n"
            )
        }
    }
}
