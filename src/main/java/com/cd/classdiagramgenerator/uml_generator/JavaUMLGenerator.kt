/*
 * Turns the classes of one PSI file into text class blocks appended to a shared StringBuilder, and
 * separately builds the relationship lines for a single class. generateUML walks each top-level
 * class and then its nested classes depth-first. For each class it writes a header and its grouped
 * fields and methods, then records the name, the PsiClass and the parent name in
 * allClassesInsidePackageList. appendRelationshipsForClass takes those same three values and
 * collects inheritance, interface, field, method and inner-class relations into a local list.
 * While collecting, it writes a short class entry for any referenced class whose origin flag is
 * false, then hands the list to appendAllRelationshipsToUml. Every class name is looked up through
 * getClassNameWithOriginFlag with the shared moduleInfoMap and allClassesRepresentedSet.
 */
package com.cd.classdiagramgenerator.uml_generator

import com.cd.classdiagramgenerator.beans.FieldBean
import com.cd.classdiagramgenerator.beans.MethodBean
import com.cd.classdiagramgenerator.beans.PsiClassData
import com.cd.classdiagramgenerator.beans.RelationBean
import com.cd.classdiagramgenerator.enums.AccessModifierEnum
import com.cd.classdiagramgenerator.enums.RelationTypeEnum
import com.cd.classdiagramgenerator.utils.ConstantsHelper
import com.cd.classdiagramgenerator.utils.FunctionHelper
import com.cd.classdiagramgenerator.utils.FunctionHelper.getClassNameWithOriginFlag
import com.cd.classdiagramgenerator.utils.FunctionHelper.getClassType
import com.cd.classdiagramgenerator.utils.FunctionHelper.getStereotype
import com.cd.classdiagramgenerator.utils.UmlHelper.appendAllRelationshipsToUml
import com.cd.classdiagramgenerator.utils.UmlHelper.appendAssociationClassToUml
import com.cd.classdiagramgenerator.utils.UmlHelper.appendFieldsToUml
import com.cd.classdiagramgenerator.utils.UmlHelper.appendMethodsToUml
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiEnumConstant
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.impl.source.PsiClassReferenceType

/**
 * All four constructor arguments are mutable and owned by the caller. Text goes only into
 * umlBuilder, and written classes are recorded only in allClassesInsidePackageList. The map and
 * the set are never read directly here; they are only passed on to getClassNameWithOriginFlag.
 */
class JavaUMLGenerator(
    private val umlBuilder: StringBuilder,
    private val allClassesInsidePackageList: MutableList<PsiClassData>,
    private val moduleInfoMap: MutableMap<String, String?>,
    private val allClassesRepresentedSet: MutableSet<String>,
) {

    fun generateUML(psiFile: PsiFile) {
        // Only direct PsiClass children of the file count as top-level classes. Nested classes are
        // reached only through a written outer class, so a skipped outer class also hides every
        // class nested inside it.
        psiFile
            .children
            .filterIsInstance<PsiClass>()
            .forEach { psiClass ->
                val classRepresentableName = generateUmlForClass(psiClass, null)
                if (classRepresentableName != null) {
                    generateUmlForInnerClass(psiClass, classRepresentableName)
                }
            }
    }

    /**
     * Recurses depth-first, writing each nested class right after its parent. For example, Outer
     * containing A (which contains A1) and B is written in the order Outer, A, A1, B.
     */
    private fun generateUmlForInnerClass(psiClass: PsiClass?, parentClassName: String?) {
        // Stops when there is no class, no nested class, or no parent name; the last case occurs
        // when the parent itself was not written.
        if (psiClass == null || psiClass.innerClasses.isEmpty() || parentClassName == null) return
        psiClass.innerClasses.forEach { innerClass ->
            if (innerClass == null) return@forEach
            val innerClassName = generateUmlForClass(innerClass, parentClassName)
            if (innerClassName != null) {
                generateUmlForInnerClass(innerClass, innerClassName)
            }
        }
    }

    /**
     * Returns the written name, or null when nothing was written; a null result also stops the
     * recursion into this class's nested classes.
     */
    private fun generateUmlForClass(psiClass: PsiClass, parentClassName: String?): String? {
        val classNameWithOriginFlag =
            psiClass.getClassNameWithOriginFlag(moduleInfoMap, allClassesRepresentedSet)
        val classRepresentableName = classNameWithOriginFlag?.second
        // The pair's second value is the display name, and its first value being true means the
        // class is skipped.
        if (classRepresentableName == null || classNameWithOriginFlag.first) {
            // No representable name, or the class is already part of the UML.
            return null
        }
        val classType = psiClass.getClassType()
        val classStereotype = psiClass.getStereotype()

        // The header has one space between type and name and between name and stereotype, and no
        // space before the opening brace.
        umlBuilder.append(classType + " " + classRepresentableName + " " + classStereotype + "{\n")
        // Fields are emitted before methods so that both sit inside this class's braces.
        appendPropertiesForClass(psiClass)
        appendMethodsForClass(psiClass)
        umlBuilder.append("}\n")

        // The class is recorded only after its block is complete; parentClassName is null for
        // top-level classes.
        allClassesInsidePackageList.add(PsiClassData(classRepresentableName, psiClass, parentClassName))
        return classRepresentableName
    }

    /**
     * Splits fields into a static group and a non-static group. Enum constants go into the static
     * group even without a static modifier.
     */
    private fun appendPropertiesForClass(psiClass: PsiClass) {
        val staticMembers = ArrayList<FieldBean>()
        val nonStaticMembers = ArrayList<FieldBean>()

        // First, we collect two lists, one for all static fields and enum constants
        // and one for all non-static fields.
        psiClass
            .fields
            .filterNotNull()
            .forEach { field ->
                val isStaticOrEnum = field is PsiEnumConstant || field.isStatic()
                val accessModifier: Char = field.getAccessModifier()
                val fieldName = field.name
                // presentableText gives the short type form used in the diagram rather than a
                // fully qualified name.
                val fieldType = field.type.presentableText

                if (isStaticOrEnum) {
                    staticMembers.add(
                        FieldBean(
                            accessModifier = accessModifier,
                            name = fieldName,
                            type = fieldType
                        )
                    )
                } else {
                    nonStaticMembers.add(
                        FieldBean(
                            accessModifier = accessModifier,
                            name = fieldName,
                            type = fieldType
                        )
                    )
                }
            }
        // The order of the two groups in the output is decided by appendFieldsToUml, not by the
        // order in which fields were collected.
        umlBuilder.appendFieldsToUml(staticMembers, nonStaticMembers)
    }

    /**
     * Sorts methods into constructors, static methods and instance methods. Because isConstructor
     * is tested first, a constructor never lands in the other two groups.
     */
    private fun appendMethodsForClass(psiClass: PsiClass) {
        val staticMembers = ArrayList<MethodBean>()
        val nonStaticMembers = ArrayList<MethodBean>()
        val constructorMembers = ArrayList<MethodBean>()
        // Then, we collect, in order, constructors, static methods and
        // non-static methods.
        psiClass
            .methods
            .forEach { method ->
                if (method == null || !method.isPhysical) {
                    // Filter all non-physical methods.
                    return@forEach
                }
                val isConstructor = method.isConstructor
                val isStatic = method.isStatic()
                val accessModifier = method.getAccessModifier()
                val methodName = method.name
                // returnType is null for constructors, so constructor beans carry a null type.
                val methodsType = method.returnType?.presentableText
                val parameterList = method.getRepresentableParameterList()
                if (isConstructor) {
                    constructorMembers.add(
                        MethodBean(
                            accessModifier = accessModifier,
                            name = methodName,
                            parameterList = parameterList,
                            type = methodsType
                        )
                    )
                } else if (isStatic) {
                    staticMembers.add(
                        MethodBean(
                            accessModifier = accessModifier,
                            name = methodName,
                            parameterList = parameterList,
                            type = methodsType
                        )
                    )
                } else {
                    nonStaticMembers.add(
                        MethodBean(
                            accessModifier = accessModifier,
                            name = methodName,
                            parameterList = parameterList,
                            type = methodsType
                        )
                    )
                }
            }
        umlBuilder.appendMethodsToUml(constructorMembers, staticMembers, nonStaticMembers)
    }

    /**
     * Public entry point that takes the name, class and parent values recorded by generateUML. The
     * relation list is created per call, so relations from different classes are never merged. The
     * collectors may first write class entries for referenced classes, and all relation lines are
     * appended after those entries.
     */
    fun appendRelationshipsForClass(representedClassName: String, psiClass: PsiClass, parentClassName: String?) {
        val relationList = ArrayList<RelationBean>()
        appendInheritanceRelationship(relationList, representedClassName, psiClass)
        appendInterfaceRelationship(relationList, representedClassName, psiClass)
        appendAssociationRelationForFields(relationList, representedClassName, psiClass)
        appendAssociationRelationForMethods(relationList, representedClassName, psiClass)
        appendInnerClassRelationship(relationList, representedClassName, parentClassName)
        umlBuilder.appendAllRelationshipsToUml(relationList)
    }

    /**
     * Unlike the other relations, the parent is the represented side here and the nested class is
     * the related side.
     */
    private fun appendInnerClassRelationship(
        relationList: MutableList<RelationBean>,
        representedClassName: String,
        parentClassName: String?
    ) {
        // Top-level classes have no parent name, so they get no inner-class relation.
        if (parentClassName != null) {
            val innerClassRelation = RelationBean(
                relationTypeEnum = RelationTypeEnum.InnerClass,
                representedClassName = parentClassName,
                relationshipClassName = representedClassName
            )
            relationList.add(innerClassRelation)
        }
    }

    private fun appendInheritanceRelationship(
        relationList: MutableList<RelationBean>,
        representedClassName: String,
        psiClass: PsiClass
    ) {
        // A class without a resolvable superclass gets no inheritance relation.
        val superClass = psiClass.superClass ?: return

        val superClassNameWithOriginFlag =
            superClass.getClassNameWithOriginFlag(moduleInfoMap, allClassesRepresentedSet)
        val superClassName = superClassNameWithOriginFlag?.second
        if (superClassName != null) {
            // A superclass whose origin flag is false has no block in the diagram yet, so a short
            // class entry is written for it before the relation refers to it.
            if (!superClassNameWithOriginFlag.first) {
                // Add the super class to the UML if it wasn't already added.
                val classStereotype = superClass.getStereotype()
                umlBuilder.appendAssociationClassToUml(
                    superClassName,
                    superClass.getClassType(),
                    classStereotype
                )
            }
            relationList.add(
                RelationBean(
                    relationTypeEnum = RelationTypeEnum.Inheritance,
                    representedClassName = representedClassName,
                    relationshipClassName = superClassName
                )
            )
        }
    }

    private fun appendInterfaceRelationship(
        relationList: MutableList<RelationBean>,
        representedClassName: String,
        psiClass: PsiClass
    ) {
        psiClass
            .interfaces
            .forEach { implementedInterface ->
                val interfaceNameWithOriginFlag =
                    implementedInterface?.getClassNameWithOriginFlag(moduleInfoMap, allClassesRepresentedSet)
                val parentInterfaceName = interfaceNameWithOriginFlag?.second
                if (parentInterfaceName != null) {
                    // Mirrors the superclass case: an interface not yet represented gets a class
                    // entry with its own type and stereotype.
                    if (interfaceNameWithOriginFlag.first.not()) {
                        val classStereotype = implementedInterface.getStereotype()
                        val classType = implementedInterface.getClassType()
                        umlBuilder.appendAssociationClassToUml(
                            className = parentInterfaceName,
                            classType = classType,
                            stereotype = classStereotype
                        )
                    }

                    val relation = RelationBean(
                        relationTypeEnum = RelationTypeEnum.Interface,
                        representedClassName = representedClassName,
                        relationshipClassName = parentInterfaceName
                    )
                    relationList.add(relation)
                }
            }
    }

    /**
     * Links the class to the classes named in its field types. classRepresentableSet holds the
     * names already linked during this call, so a class used by several fields gets only one
     * FieldAssociation.
     */
    private fun appendAssociationRelationForFields(
        relationList: MutableList<RelationBean>,
        representedClassName: String,
        psiClass: PsiClass
    ) {
        val classRepresentableSet = mutableSetOf<String>()
        psiClass
            .fields
            .filterNot {
                // Enum constants are excluded because their type is the enclosing enum itself.
                it is PsiEnumConstant
            }
            .forEach { field ->
                val typeParameters = (field.type as? PsiClassReferenceType)?.parameters ?: emptyArray()
                val referencedClassList = if (typeParameters.isEmpty()) {
                    // Primitive and array field types are not PsiClassType, so they produce no
                    // link.
                    listOfNotNull((field.type as? PsiClassType)?.resolve())
                } else {
                    // Only one level of arguments is resolved: List<List<Foo>> links to List, not
                    // to Foo. Arguments that are not class types, such as wildcards, are dropped.
                    typeParameters.mapNotNull { (it as? PsiClassType)?.resolve() }
                }

                referencedClassList.forEach { referencedClass ->
                    appendAssociationForFieldsAndMethods(
                        referencedClass = referencedClass,
                        classRepresentableSet = classRepresentableSet,
                        relationList = relationList,
                        representedClassName = representedClassName,
                        relationType = RelationTypeEnum.FieldAssociation
                    )
                }
            }
    }

    private fun appendAssociationRelationForMethods(
        relationshipList: MutableList<RelationBean>,
        representedClassName: String,
        psiClass: PsiClass
    ) {
        // Return types and parameters share this set, so each class gets at most one
        // MethodAssociation per call. Because the set is separate from the one used for fields, a
        // class used by both a field and a method gets both kinds of relation.
        val classRepresentableSet = mutableSetOf<String>()

        // Uses the same physical-method filter as appendMethodsForClass, so relations match the
        // methods that are listed.
        psiClass.methods.filter { it.isPhysical }.forEach { method ->
            val returnTypeParameters = (method.returnType as? PsiClassReferenceType)?.parameters ?: emptyArray()
            val returnTypeClass = if (returnTypeParameters.isEmpty()) {
                // Constructors have no return type, so only their parameters can add links.
                listOfNotNull((method.returnType as? PsiClassType)?.resolve())
            } else {
                returnTypeParameters.mapNotNull { (it as? PsiClassType)?.resolve() }
            }

            returnTypeClass.forEach { referencedClass ->
                appendAssociationForFieldsAndMethods(
                    referencedClass = referencedClass,
                    classRepresentableSet = classRepresentableSet,
                    relationList = relationshipList,
                    representedClassName = representedClassName,
                    relationType = RelationTypeEnum.MethodAssociation
                )
            }

            // Parameter types go through the same generic unpacking as field types.
            method.parameterList.parameters.forEach { parameter ->
                val typeParameters = (parameter.type as? PsiClassReferenceType)?.parameters ?: emptyArray()
                val parameterClass = if (typeParameters.isEmpty()) {
                    listOfNotNull((parameter.type as? PsiClassType)?.resolve())
                } else {
                    typeParameters.mapNotNull { (it as? PsiClassType)?.resolve() }
                }

                parameterClass.forEach { referencedClass ->
                    appendAssociationForFieldsAndMethods(
                        referencedClass = referencedClass,
                        classRepresentableSet = classRepresentableSet,
                        relationList = relationshipList,
                        representedClassName = representedClassName,
                        relationType = RelationTypeEnum.MethodAssociation
                    )
                }
            }
        }
    }

    /**
     * Shared helper that deduplicates by display name, writes a class entry for an unrepresented
     * class, and then records the relation.
     */
    private fun appendAssociationForFieldsAndMethods(
        referencedClass: PsiClass,
        classRepresentableSet: MutableSet<String>,
        relationList: MutableList<RelationBean>,
        representedClassName: String,
        relationType: RelationTypeEnum
    ) {
        val classNameWithOrigin =
            referencedClass.getClassNameWithOriginFlag(moduleInfoMap, allClassesRepresentedSet)
        // Classes without a display name are ignored and are not added to the set.
        val className = classNameWithOrigin?.second ?: return

        // Checking the set before writing means a class entry is written at most once per call
        // from this path.
        if (classRepresentableSet.contains(className)) {
            return
        }

        if (classNameWithOrigin.first.not()) {
            // If the referenced class is not a member of the UML, print it in the
            // UML as well.
            umlBuilder.appendAssociationClassToUml(
                className,
                referencedClass.getClassType(),
                referencedClass.getStereotype()
            )
        }

        val relation = RelationBean(
            relationTypeEnum = relationType,
            representedClassName = representedClassName,
            relationshipClassName = className
        )
        relationList.add(relation)
        // The name is marked as linked only after its relation is added, so later references to it
        // in the same call are skipped.
        classRepresentableSet.add(className)
    }

    /**
     * Checks private, then protected, then package-local. Any member with none of these falls
     * through to the public symbol.
     */
    private fun PsiMember.getAccessModifier(): Char {
        return when {
            hasModifierProperty(PsiModifier.PRIVATE) -> {
                AccessModifierEnum.Private.symbol
            }

            hasModifierProperty(PsiModifier.PROTECTED) -> {
                AccessModifierEnum.Protected.symbol
            }

            hasModifierProperty(PsiModifier.PACKAGE_LOCAL) -> {
                AccessModifierEnum.PackageProtected.symbol
            }

            else -> {
                AccessModifierEnum.Public.symbol
            }
        }
    }

    private fun PsiMember.isStatic(): Boolean = hasModifierProperty(PsiModifier.STATIC)

    /**
     * Builds one formatted entry per parameter and skips null parameters.
     */
    private fun PsiMethod.getRepresentableParameterList(): List<String> {
        val parameterList = mutableListOf<String>()
        this.parameterList.parameters.forEach { methodParameter ->
            if (methodParameter != null) {
                val parameterName = methodParameter.name
                val parameterType = methodParameter.type.presentableText.let {
                    // For varargs the trailing dots of the presentable type are removed and the
                    // VARARGS constant is placed in front. For example, "String..." becomes
                    // VARARGS followed by a space and "String".
                    if (methodParameter.isVarArgs) {
                        "${ConstantsHelper.VARARGS} " + it.trimEnd('.')
                    } else {
                        it
                    }
                }
                // Name and type are combined by formatMethodParam, which decides the final
                // parameter text.
                parameterList += FunctionHelper.formatMethodParam(parameterName, parameterType)
            }
        }
        return parameterList
    }
}
