/*
 * Writes diagram text for the Kotlin classes and objects of a file, and later the relations of
 * each one. generateUML walks the top-level declarations, and depth-first the classes nested in
 * them. Each class not yet defined gets a block of fields and methods in the shared umlBuilder and
 * a PsiClassData entry in allClasses that records its parent's name. appendRelationshipsForClass
 * and appendRelationshipsForObjectClass are separate public entry points. They resolve Kotlin
 * descriptors into RelationBeans, write stub declarations for related classes that are not defined
 * yet, and write the relations in one batch at the end. moduleInfoMap and allClassesRepresentedSet
 * are only passed on to the FunctionHelper name lookups, which decide whether a name is already
 * defined.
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
import com.cd.classdiagramgenerator.utils.FunctionHelper.getFunctions
import com.cd.classdiagramgenerator.utils.FunctionHelper.getProperties
import com.cd.classdiagramgenerator.utils.UmlHelper.appendAllRelationshipsToUml
import com.cd.classdiagramgenerator.utils.UmlHelper.appendAssociationClassToUml
import com.cd.classdiagramgenerator.utils.UmlHelper.appendFieldsToUml
import com.cd.classdiagramgenerator.utils.UmlHelper.appendMethodsToUml
import com.intellij.psi.PsiClass
import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.descriptors.FunctionDescriptor
import org.jetbrains.kotlin.descriptors.ParameterDescriptor
import org.jetbrains.kotlin.idea.caches.resolve.analyze
import org.jetbrains.kotlin.idea.caches.resolve.resolveToDescriptorIfAny
import org.jetbrains.kotlin.idea.refactoring.isInterfaceClass
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtEnumEntry
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.psiUtil.isAbstract
import org.jetbrains.kotlin.resolve.DescriptorToSourceUtils
import org.jetbrains.kotlin.resolve.descriptorUtil.getSuperClassNotAny
import org.jetbrains.kotlin.resolve.descriptorUtil.getSuperInterfaces

/**
 * umlBuilder and allClasses are written by this class, so one instance shared across files adds to
 * the same diagram text and class list.
 */
class KotlinUMLGenerator(private val umlBuilder: StringBuilder, private val allClasses: MutableList<PsiClassData>, private val moduleInfoMap: MutableMap<String, String?>, private val allClassesRepresentedSet: MutableSet<String>) {

    /**
     * Only top-level class or object declarations are read here. Nested declarations are walked
     * only under a KtClass, so classes declared inside a top-level object get no block.
     */
    fun generateUML(ktFile: KtFile) {
        val ktClasses = ktFile.declarations.filterIsInstance<KtClassOrObject>()
        for (ktClass in ktClasses) {
            val classRepresentableName = generateUmlForClass(ktClass, null)
            // A null name means the class was skipped, either because its name could not be built
            // or because it is already defined, and its nested classes are then skipped too.
            classRepresentableName ?: continue
            if (ktClass is KtClass) {
                generateUmlForInnerClass(ktClass, classRepresentableName)
            }
        }
    }

    /**
     * Each nested class gets the written name of its enclosing class as its parent, and its own
     * nested classes are walked before its next sibling.
     */
    private fun generateUmlForInnerClass(ktClass: KtClassOrObject, parentClassName: String) {
        val innerClasses = ktClass.declarations.filterIsInstance<KtClassOrObject>()
        if (innerClasses.isEmpty()) return
        for (innerClass in innerClasses) {
            val classRepresentableName = generateUmlForClass(innerClass, parentClassName)
            classRepresentableName ?: continue
            generateUmlForInnerClass(innerClass, classRepresentableName)
        }
    }

    /**
     * Returns the written name only when a new block was produced. The run block returns null from
     * this method when no name pair is available, and the final null covers a name whose flag says
     * it is already defined.
     */
    private fun generateUmlForClass(ktClass: KtClassOrObject, parentClassName: String?): String? {
        val classNameWithOriginFlag = getClassNameWithOriginFlag(ktClass)
        (classNameWithOriginFlag?.second ?: run {
            return null
        }).also { classRepresentableName ->
            if (classNameWithOriginFlag?.first == false) {
                umlBuilder.apply {
                    // The header is the type, name and stereotype, each followed by a space, and
                    // then an opening brace. For a data class Foo this gives "Class Foo << (D,
                    // #33cccc) data class >>{". getClassType and getStereotype take an argument
                    // here, so they resolve to the private overloads below.
                    append(
                        getClassType(ktClass) + " " + classRepresentableName + " " + getStereotype(ktClass) + "{\n"
                    )
                    // Fields are appended before methods, so inside a block the field lines always
                    // come first.
                    if (ktClass is KtClass) {
                        appendPropertiesForClass(ktClass)
                    } else if (ktClass is KtObjectDeclaration) {
                        appendPropertiesForObjectClass(ktClass)
                    }
                    if (ktClass is KtClass) {
                        appendMethodsForClass(ktClass)
                    } else if (ktClass is KtObjectDeclaration) {
                        appendMethodsForObjectClass(ktClass)
                    }
                    append("}\n")
                }
                // Only classes that got a block are recorded, with the PSI element and the parent
                // name that the relationship methods later take as arguments.
                allClasses.add(PsiClassData(classRepresentableName, psiClass = ktClass, parentClassName = parentClassName))
                return classRepresentableName
            }
        }
        return null
    }

    /**
     * Enum entries count as static fields whose type is the enum's own name. Constructor
     * parameters marked val or var and body properties count as instance fields. Plain constructor
     * parameters are left out because they are not fields.
     */
    private fun appendPropertiesForClass(ktClass: KtClass) {
        val staticMembers: MutableList<FieldBean> = mutableListOf()
        val nonStaticMembers: MutableList<FieldBean> = mutableListOf()
        if (ktClass.isEnum()) {
            val entries = ktClass.declarations.filterIsInstance<KtEnumEntry>()
            entries.forEach { entry ->
                val propertyName = entry.name
                // An entry without a name is skipped.
                propertyName ?: return@forEach
                val accessModifierSymbol = entry.getAccessModifier()
                staticMembers.add(
                    FieldBean(
                        accessModifier = accessModifierSymbol,
                        name = propertyName,
                        type = ktClass.name
                    )
                )
            }
        }
        ktClass.primaryConstructorParameters.forEach { parameter ->
            if (!parameter.hasValOrVar()) return@forEach
            val propertyName = parameter.name
            // The type is the source text of the declaration, and a missing type is still added as
            // a null type rather than dropping the field.
            val propertyType = parameter.typeReference?.text
            propertyName ?: return@forEach
            val accessModifierSymbol = parameter.getAccessModifier()
            nonStaticMembers.add(
                FieldBean(
                    accessModifier = accessModifierSymbol,
                    name = propertyName,
                    type = propertyType
                )
            )
        }
        appendClassPropertyToUml(ktClass.getProperties(), nonStaticMembers)
        umlBuilder.appendFieldsToUml(staticMembers, nonStaticMembers)
    }

    /**
     * Classes have no static methods here, so an empty static list goes to appendMethodsToUml.
     * Constructors come first, then the member functions.
     */
    private fun appendMethodsForClass(ktClass: KtClass) {
        val nonStaticMembers: MutableList<MethodBean> = mutableListOf()
        val constructorMembers: MutableList<MethodBean> = mutableListOf()
        val primaryConstructor = ktClass.primaryConstructor
        val name = primaryConstructor?.name

        // The primary constructor is only listed when it has plain (non-property) parameters
        if (primaryConstructor != null && name != null && ktClass.primaryConstructorParameters.any { !it.hasValOrVar() }) {
            val parameterList = mutableListOf<String>()
            val accessModifierSymbol = primaryConstructor.getAccessModifier()
            // Only the plain parameters are listed. For class A(val x: Int, y: String) the
            // constructor entry holds y alone, and x appears as a field.
            ktClass.primaryConstructorParameters.forEach { parameter ->
                if (parameter.hasValOrVar()) return@forEach
                val parameterName = parameter.name
                val parameterType = parameter.typeReference?.text
                // A parameter without a name or an explicit type is left out of the list, but the
                // constructor is still added.
                if (parameterName == null || parameterType == null) return@forEach
                // A vararg parameter has ConstantsHelper.VARARGS and a space put before its type
                // text.
                val varargsPrefix = if (parameter.isVarArg) "${ConstantsHelper.VARARGS} " else ""

                parameterList.add(FunctionHelper.formatMethodParam(parameterName, varargsPrefix + parameterType))
            }
            constructorMembers.add(MethodBean(accessModifier = accessModifierSymbol, name = name, parameterList = parameterList, type = null))
        }
        // Secondary constructors go through the same formatter as functions, which gives a
        // KtConstructor a null return type.
        appendClassMethodsToUml(ktClass.secondaryConstructors, constructorMembers)

        appendClassMethodsToUml(ktClass.getFunctions(), nonStaticMembers)
        umlBuilder.appendMethodsToUml(constructorMembers, mutableListOf(), nonStaticMembers)
    }

    /**
     * Everything declared in an object counts as static, so the instance list passed on is empty.
     */
    private fun appendPropertiesForObjectClass(ktObjectDeclaration: KtObjectDeclaration) {
        val staticMembers: MutableList<FieldBean> = mutableListOf()
        appendClassPropertyToUml(ktObjectDeclaration.getProperties(), staticMembers)
        umlBuilder.appendFieldsToUml(staticMembers, mutableListOf())
    }

    /**
     * Object functions likewise all go into the static list.
     */
    private fun appendMethodsForObjectClass(ktObjectDeclaration: KtObjectDeclaration) {
        val staticMembers: MutableList<MethodBean> = mutableListOf()
        appendClassMethodsToUml(ktObjectDeclaration.getFunctions(), staticMembers)
        umlBuilder.appendMethodsToUml(mutableListOf(), staticMembers, mutableListOf())
    }

    /**
     * The relations are collected into one list and written in one call at the end. Inheritance
     * and interface relations pass no name set, so they are not filtered by name. Field and method
     * associations each use their own set, so one related class can get both a FieldAssociation
     * and a MethodAssociation.
     */
    fun appendRelationshipsForClass(representedClassName: String, ktClass: KtClass, parentClassName: String?) {
        val relationList = mutableListOf<RelationBean>()
        appendInheritanceRelationship(relationList, representedClassName, ktClass)
        appendInterfaceRelationship(relationList, representedClassName, ktClass)
        appendAssociationRelationForFields(relationList, representedClassName, ktClass)
        appendAssociationRelationForMethods(relationList, representedClassName, ktClass)
        // A nested class gets an InnerClass relation from its parent. A top-level class, with a
        // null parent, gets none.
        appendInnerClassRelationship(relationList, representedClassName, parentClassName)
        umlBuilder.appendAllRelationshipsToUml(relationList)
    }

    private fun appendInnerClassRelationship(relationList: MutableList<RelationBean>, representedClassName: String, parentClassName: String?) {
        parentClassName ?: return
        val innerClassRelation = RelationBean(RelationTypeEnum.InnerClass, parentClassName, representedClassName)
        relationList.add(innerClassRelation)
    }

    private fun appendInheritanceRelationship(relationList: MutableList<RelationBean>, representedClassName: String, ktClass: KtClass) {
        // A class that does not resolve to a descriptor gets no inheritance relation.
        val ktClassDescriptor = ktClass.resolveToDescriptorIfAny() ?: return
        // getSuperClassNotAny skips Any, so a class with no declared superclass gets no
        // inheritance relation.
        val superClass = ktClassDescriptor.getSuperClassNotAny() ?: return
        appendClassRelationship(superClass, relationList, representedClassName, RelationTypeEnum.Inheritance)
    }

    private fun appendInterfaceRelationship(relationList: MutableList<RelationBean>, representedClassName: String, ktClass: KtClass) {
        val ktClassDescriptor = ktClass.resolveToDescriptorIfAny() ?: return
        // Each direct superinterface returned for the descriptor becomes its own Interface
        // relation.
        ktClassDescriptor.getSuperInterfaces()?.forEach { classDescriptor ->
            appendClassRelationship(classDescriptor, relationList, representedClassName, RelationTypeEnum.Interface)
        }
    }

    private fun appendAssociationRelationForFields(relationList: MutableList<RelationBean>, representedClassName: String, ktClass: KtClass) {
        // val/var parameters of the primary constructor are fields too, as appendPropertiesForClass lists them.
        appendAssociationForProperties(ktClass.primaryConstructorParameters.filter { it.hasValOrVar() } + ktClass.getProperties(), relationList, representedClassName)
    }

    private fun appendAssociationRelationForMethods(relationList: MutableList<RelationBean>, representedClassName: String, ktClass: KtClass) {
        appendAssociationForMethods(ktClass.getFunctions(), relationList, representedClassName)
    }

    /**
     * An object gets no inheritance or interface relations here, only associations and the link to
     * its parent.
     */
    fun appendRelationshipsForObjectClass(representedClassName: String, objectClass: KtObjectDeclaration, parentClassName: String?) {
        val relationList = mutableListOf<RelationBean>()
        appendAssociationRelationForObjectFields(relationList, representedClassName, objectClass)
        appendAssociationRelationForObjectMethods(relationList, representedClassName, objectClass)
        // A companion object gets a CompanionObject relation from its parent, any other nested object an InnerClass one.
        if (objectClass.isCompanion()) appendCompanionObjectRelationship(relationList, representedClassName, parentClassName)
        else appendInnerClassRelationship(relationList, representedClassName, parentClassName)
        umlBuilder.appendAllRelationshipsToUml(relationList)
    }

    private fun appendCompanionObjectRelationship(relationList: MutableList<RelationBean>, representedClassName: String, parentClassName: String?) {
        parentClassName ?: return
        val companionObjectRelation = RelationBean(RelationTypeEnum.CompanionObject, parentClassName, representedClassName)
        relationList.add(companionObjectRelation)
    }

    private fun appendAssociationRelationForObjectFields(relationList: MutableList<RelationBean>, representedClassName: String, objectClass: KtObjectDeclaration) {
        appendAssociationForProperties(objectClass.getProperties(), relationList, representedClassName)
    }

    private fun appendAssociationRelationForObjectMethods(relationList: MutableList<RelationBean>, representedClassName: String, objectClass: KtObjectDeclaration) {
        appendAssociationForMethods(objectClass.getFunctions(), relationList, representedClassName)
    }

    /**
     * For each property, the resolved type decides the targets. A type without arguments links to
     * its own class. A type with arguments links only to the classes of its arguments, so
     * List<Foo> gives Foo, Map<String, Foo> gives String and Foo, and List<List<Foo>> gives only
     * List. The name set lives for one call, so each class is linked at most once per call.
     */
    private fun appendAssociationForProperties(properties: List<KtCallableDeclaration>, relationList: MutableList<RelationBean>, representedClassName: String) {
        val classRepresentableSet: MutableSet<String> = mutableSetOf()
        properties.forEach { property ->
            // A property resolves to a PropertyDescriptor, a constructor parameter to a parameter descriptor.
            val propertyDescriptor = property.resolveToDescriptorIfAny() as? CallableDescriptor ?: return@forEach
            val propertyType = propertyDescriptor.returnType ?: return@forEach
            propertyType.let { kotlinType ->
                val descriptors = if (kotlinType.arguments.isEmpty()) {
                    listOf(kotlinType.constructor.declarationDescriptor as? DeclarationDescriptor)
                } else {
                    kotlinType.arguments.map { it.type.constructor.declarationDescriptor }
                }
                // Argument types with no declaration descriptor, such as star projections without
                // a class, are dropped here.
                descriptors.filterNotNull().forEach { descriptor ->
                    appendClassRelationship(
                        descriptor,
                        relationList,
                        representedClassName,
                        RelationTypeEnum.FieldAssociation,
                        classRepresentableSet
                    )
                }
            }
        }
    }

    /**
     * Used to add the relations of the methods
     */
    private fun appendAssociationForMethods(methods: List<KtFunction>, relationList: MutableList<RelationBean>, representedClassName: String) {
        // This works the same way as appendAssociationForProperties, but it covers each method's
        // return type and each value parameter's type. One name set spans all methods, so a class
        // used by several methods is linked only once.
        val classRepresentableSet: MutableSet<String> = mutableSetOf()
        methods.forEach { method ->
            val functionDescriptor = method.resolveToDescriptorIfAny() as? FunctionDescriptor
            val methodReturnType = functionDescriptor?.returnType
            methodReturnType?.let { kotlinType ->
                val descriptors = if (kotlinType.arguments.isEmpty()) {
                    listOf(kotlinType.constructor.declarationDescriptor as? DeclarationDescriptor)
                } else {
                    kotlinType.arguments.map { it.type.constructor.declarationDescriptor }
                }
                descriptors.filterNotNull().forEach { descriptor ->
                    appendClassRelationship(
                        descriptor,
                        relationList,
                        representedClassName,
                        RelationTypeEnum.MethodAssociation,
                        classRepresentableSet
                    )
                }
            }
            method.valueParameters.forEach {
                // A parameter that does not resolve to a ParameterDescriptor adds nothing, but the
                // other parameters are still read.
                val parameterDescriptor = it.resolveToDescriptorIfAny() as? ParameterDescriptor ?: return@forEach
                val parameterType = parameterDescriptor.returnType
                parameterType?.let { kotlinType ->
                    val descriptors = if (kotlinType.arguments.isEmpty()) {
                        listOf(kotlinType.constructor.declarationDescriptor as? DeclarationDescriptor)
                    } else {
                        kotlinType.arguments.map { it.type.constructor.declarationDescriptor }
                    }
                    descriptors.filterNotNull().forEach { descriptor ->
                        appendClassRelationship(
                            descriptor,
                            relationList,
                            representedClassName,
                            RelationTypeEnum.MethodAssociation,
                            classRepresentableSet
                        )
                    }
                }
            }
        }
    }

    /**
     * The descriptor is mapped back to its source element. A Kotlin class goes through the private
     * name lookup, and a PsiClass goes through the FunctionHelper extensions with the module map
     * and the set of represented names. Any other element, including null, object declarations and
     * type parameters, adds nothing.
     */
    private fun appendClassRelationship(
        descriptor: DeclarationDescriptor,
        relationList: MutableList<RelationBean>,
        representedClassName: String,
        relationType: RelationTypeEnum,
        classRepresentableSet: MutableSet<String>? = null
    ) {
        val relatedClassElement = DescriptorToSourceUtils.getSourceFromDescriptor(descriptor)
        if (relatedClassElement is KtClass) {
            val relatedClassNameWithOriginFlag = getClassNameWithOriginFlag(relatedClassElement)
            val className = relatedClassNameWithOriginFlag?.second ?: return
            // A name already linked in this call is skipped entirely, so neither a stub nor a
            // second relation is written.
            if (classRepresentableSet?.contains(className) == true) return
            val isDefinedInUml = relatedClassNameWithOriginFlag.first
            // The stub declaration is written into umlBuilder at once, while the relation waits in
            // relationList until the caller writes the batch, so the stub always comes before its
            // relation.
            if (!isDefinedInUml) {
                val classType = getClassType(relatedClassElement)
                val classStereotype = getStereotype(relatedClassElement)
                umlBuilder.appendAssociationClassToUml(className, classType, classStereotype)
            }
            relationList.add(RelationBean(relationType, representedClassName, className))
            classRepresentableSet?.add(className)
        } else if (relatedClassElement is PsiClass) {
            // For a PsiClass, the extension decides the name and the defined flag from
            // moduleInfoMap and allClassesRepresentedSet.
            val relatedClassNameWithOriginFlag = relatedClassElement.getClassNameWithOriginFlag(moduleInfoMap, allClassesRepresentedSet)
            val className = relatedClassNameWithOriginFlag?.second ?: return
            if (classRepresentableSet?.contains(className) == true) return
            val isDefinedInUml = relatedClassNameWithOriginFlag.first
            if (!isDefinedInUml) {
                val classType = relatedClassElement.getClassType()
                val classStereotype = relatedClassElement.getStereotype()
                umlBuilder.appendAssociationClassToUml(className, classType, classStereotype)
            }
            relationList.add(RelationBean(relationType, representedClassName, className))
            classRepresentableSet?.add(className)
        }
    }

    /**
     * Return types come from the resolved descriptor's toString, so an inferred type shows up: fun
     * f() = 1 gives "Int". Parameter types, by contrast, are the declared source text. A function
     * that does not resolve gets a null return type but is still listed.
     */
    private fun appendClassMethodsToUml(
        functions: List<KtFunction>,
        membersList: MutableList<MethodBean>
    ) {
        functions.forEach { function ->
            val methodName = function.name
            // Functions without a name are skipped.
            methodName ?: return@forEach
            val functionReturnType = if (function is KtConstructor<*>) null else {
                val functionDescriptor = function.resolveToDescriptorIfAny() as? FunctionDescriptor
                functionDescriptor?.returnType?.toString()
            }
            val parameterList = mutableListOf<String>()
            val accessModifierSymbol = function.getAccessModifier()
            function.valueParameters.forEach { parameter ->
                val parameterName = parameter.name
                val parameterType = parameter.typeReference?.text
                // A parameter without a name or an explicit type is omitted, but the function is
                // still added.
                if (parameterName == null || parameterType == null) return@forEach
                val varargsPrefix = if (parameter.isVarArg) "${ConstantsHelper.VARARGS} " else ""

                parameterList.add(FunctionHelper.formatMethodParam(parameterName, varargsPrefix + parameterType))
            }
            membersList.add(MethodBean(accessModifier = accessModifierSymbol, name = methodName, parameterList = parameterList, type = functionReturnType))
        }
    }

    /**
     * The declared type text is used first. Failing that, the type that analysis infers for the
     * initializer is used, so val n = 3 gives "Int". A property with neither, such as one declared
     * with by and no type, gets a null type.
     */
    private fun appendClassPropertyToUml(
        properties: List<KtProperty>,
        propertiesList: MutableList<FieldBean>
    ) {
        properties.forEach { property ->
            val accessModifierSymbol = property.getAccessModifier()
            val propertyName = property.name
            val propertyType = property.typeReference?.text ?: property.initializer?.let { initializer ->
                initializer.analyze().getType(initializer).toString()
            }
            propertyName ?: return@forEach
            propertiesList.add(
                FieldBean(
                    accessModifier = accessModifierSymbol, name = propertyName,
                    type = propertyType
                )
            )
        }
    }

    /**
     * Returns the stereotype label of the class or object
     *
     * @return name of the stereotype
     */
    private fun getStereotype(ktClassOrObject: KtClassOrObject): String {
        // Every object declaration, companions included, gets the object label. Data is checked
        // before sealed. A sealed interface also passes isSealed, so it is tested before the plain
        // sealed case. Every other class gets an empty string, which leaves two spaces in the
        // header.
        return when {
            ktClassOrObject is KtObjectDeclaration -> "<< (O, #8cb3d9) object >>"
            ktClassOrObject is KtClass -> {
                when {
                    ktClassOrObject.isData() -> "<< (D, #33cccc) data class >>"
                    ktClassOrObject.isSealed() && ktClassOrObject.isInterface() -> "<< (S, #ff9900) sealed interface >>"
                    ktClassOrObject.isSealed() -> "<< (S, #bf00ff) sealed class >>"
                    else -> ""
                }
            }
            else -> ""
        }
    }

    /**
     * Private is checked first. Internal maps to PackageProtected, and both an explicit public and
     * no modifier at all map to Public.
     */
    private fun KtModifierListOwner.getAccessModifier(): Char {
        return when {
            hasModifier(KtTokens.PRIVATE_KEYWORD) -> AccessModifierEnum.Private.symbol
            hasModifier(KtTokens.PROTECTED_KEYWORD) -> AccessModifierEnum.Protected.symbol
            hasModifier(KtTokens.INTERNAL_KEYWORD) -> AccessModifierEnum.PackageProtected.symbol
            else -> AccessModifierEnum.Public.symbol
        }
    }

    /**
     * Annotation is tested before the interface checks, and interfaces before isAbstract, so an
     * interface is labelled Interface whatever isAbstract reports. Objects are always labelled
     * Class.
     */
    private fun getClassType(ktClassOrObject: KtClassOrObject): String {
        if (ktClassOrObject is KtClass) {
            return when {
                ktClassOrObject.isAnnotation() -> "Annotation"
                ktClassOrObject.isInterfaceClass() || ktClassOrObject.isInterface() -> "Interface"
                ktClassOrObject.isEnum() -> "Enum"
                ktClassOrObject.isAbstract() -> "Abstract"
                else -> "Class"
            }
        } else return "Class"
    }

    /**
     * Returns null when the file has no virtual file or path, when the project has no base path,
     * or when the class has no name; the elvis return inside the argument list exits this method.
     * The first value of the pair is the defined flag and the second is the name to write, both
     * built by the extension on the containing file.
     */
    private fun getClassNameWithOriginFlag(ktClassOrObject: KtClassOrObject): Pair<Boolean, String>? {
        val virtualFile = ktClassOrObject.containingFile.virtualFile ?: return null
        val classPath = virtualFile.path ?: return null
        val baseDirectoryPath = ktClassOrObject.project.basePath ?: return null
        return ktClassOrObject.containingFile.getClassNameWithOriginFlag(
            baseDirectoryPath,
            classPath,
            ktClassOrObject.name ?: return null,
            moduleInfoMap,
            allClassesRepresentedSet
        )
    }
}
