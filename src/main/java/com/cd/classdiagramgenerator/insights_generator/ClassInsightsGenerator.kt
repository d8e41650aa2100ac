/*
 * Builds one ClassInsightsBean per entry of the input list, holding the class's access modifier,
 * kind, name, comments, fields and methods. generateInsights checks whether each entry's PSI
 * element is a Java PsiClass or a Kotlin KtClassOrObject and sends it down one of two matching
 * pipelines. Both pipelines use the shared getComments, getAccessModifier and getClassType helpers
 * plus their own field and method extractors. Java types come from presentableText. Kotlin types
 * come from the written type text, falling back to compiler analysis when none is written. No
 * state is kept between calls apart from the constructor's list.
 */
package com.cd.classdiagramgenerator.insights_generator

import com.cd.classdiagramgenerator.beans.ClassInsightsBean
import com.cd.classdiagramgenerator.beans.ClassInsightsClassBean
import com.cd.classdiagramgenerator.beans.ClassInsightsFieldBean
import com.cd.classdiagramgenerator.beans.ClassInsightsMethodsBean
import com.cd.classdiagramgenerator.beans.CommentBean
import com.cd.classdiagramgenerator.beans.MethodParameterBean
import com.cd.classdiagramgenerator.beans.PsiClassData
import com.cd.classdiagramgenerator.enums.ClassTypeEnum
import com.cd.classdiagramgenerator.enums.CommentTypeEnum
import com.cd.classdiagramgenerator.utils.ConstantsHelper
import com.cd.classdiagramgenerator.utils.FunctionHelper
import com.cd.classdiagramgenerator.utils.FunctionHelper.getFunctions
import com.cd.classdiagramgenerator.utils.FunctionHelper.getProperties
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import org.jetbrains.kotlin.descriptors.FunctionDescriptor
import org.jetbrains.kotlin.idea.caches.resolve.analyze
import org.jetbrains.kotlin.idea.caches.resolve.resolveToDescriptorIfAny
import org.jetbrains.kotlin.idea.refactoring.isInterfaceClass
import org.jetbrains.kotlin.lexer.KtTokens
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtConstructor
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtModifierListOwner
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.psiUtil.allChildren
import org.jetbrains.kotlin.psi.psiUtil.isAbstract
import org.jetbrains.kotlin.psi.psiUtil.visibilityModifierType

class ClassInsightsGenerator(private val allClassesInsidePackageList: List<PsiClassData>) {

    /**
     * Output order follows the input list, and entries whose psiClass is neither a PsiClass nor a
     * KtClassOrObject add nothing. The loop runs inside FunctionHelper.runSafely, and the list is
     * returned after that call with whatever the loop managed to append.
     */
    fun generateInsights(): List<ClassInsightsBean> {
        val classInsightsList = mutableListOf<ClassInsightsBean>()
        FunctionHelper.runSafely({
            for (classData in allClassesInsidePackageList) {
                val className = classData.representedClassName
                val addedClass = classData.psiClass
                if (addedClass is PsiClass) {
                    classInsightsList.add(getClassInsightsData(addedClass, className))
                } else if (addedClass is KtClassOrObject) {
                    classInsightsList.add(getClassInsights(addedClass, className))
                }
            }
        })
        return classInsightsList
    }

    /**
     * Kotlin pipeline, parallel to getClassInsightsData for Java, with the same order of steps and
     * the same bean layout.
     */
    private fun getClassInsights(classOrObject: KtClassOrObject, className: String): ClassInsightsBean {
        val classComments = getComments(classOrObject)
        val fieldInsightsData = getFieldsInsightsData(classOrObject)
        val methodInsightsData = getMethodsInsightsData(classOrObject)
        val accessModifier = getAccessModifier(classOrObject)
        val classType = getClassType(classOrObject)
        val classInsightsData = ClassInsightsClassBean(accessModifier, classType, className, classComments)
        return ClassInsightsBean(classInsightsData, fieldInsightsData, methodInsightsData)
    }

    private fun getFieldsInsightsData(classOrObject: KtClassOrObject): List<ClassInsightsFieldBean> {
        val insightsData = mutableListOf<ClassInsightsFieldBean>()
        for (field in classOrObject.getProperties()) {
            // Properties without a name are skipped rather than reported with a null name.
            val fieldName = field.name ?: continue
            val accessModifier = getAccessModifier(field)
            val comments = getComments(field)
            var type = field.typeReference?.text
            // isFinal is true for val and false for var.
            val isFinal = field.isVar.not()
            // Every property of an object declaration, companion objects included, is marked
            // static, and no property of a class is.
            val isStatic = classOrObject is KtObjectDeclaration
            // With no written type, the initializer's type is inferred through analysis. For
            // example, val count = 5 has no type text, so the inferred Int is rendered. A property
            // with neither a type nor an initializer keeps a null type.
            if (type == null) {
                type = field.initializer?.let {
                    it.analyze().getType(it).toString()
                }
            }
            insightsData.add(ClassInsightsFieldBean(accessModifier, fieldName, type, comments, isFinal, isStatic))
        }
        return insightsData
    }

    /**
     * Entries come out in a fixed order: the primary constructor if it qualifies, then secondary
     * constructors in source order, then the functions returned by getFunctions.
     */
    private fun getMethodsInsightsData(classOrObject: KtClassOrObject): List<ClassInsightsMethodsBean> {
        val insightsData = mutableListOf<ClassInsightsMethodsBean>()
        // Get primary constructor insights.
        (classOrObject as? KtClass)?.primaryConstructor?.let {
            // A primary constructor whose name is null is left out entirely.
            it.name?.let { methodName ->
                val hasNonConstructorField = (classOrObject as? KtClass)?.primaryConstructorParameters?.any { field ->
                    field.hasValOrVar().not()
                } == true
                // The primary constructor is reported only when at least one parameter lacks val
                // or var, and only those plain parameters are listed. For class A(val x: Int, y:
                // String), one constructor entry with the single parameter y: String is produced.
                // For class B(val x: Int), no constructor entry is produced.
                if (hasNonConstructorField) {
                    val parameterList = mutableListOf<MethodParameterBean>()
                    val accessModifier = getAccessModifier(it)
                    (classOrObject as? KtClass)?.primaryConstructorParameters?.forEach { parameter ->
                        if (parameter.hasValOrVar().not()) {
                            val parameterName = parameter.name
                            val parameterType = parameter.typeReference?.text
                            if (parameterName != null && parameterType != null) {
                                // A vararg parameter gets ConstantsHelper.VARARGS and a space in
                                // front of its type text, so vararg ids: Int becomes VARARGS
                                // followed by " Int".
                                val updatedParameterType =
                                    "${if (parameter.isVarArg) "${ConstantsHelper.VARARGS} " else ""}${parameterType}"
                                parameterList.add(MethodParameterBean(parameterName, updatedParameterType))
                            }
                        }
                    }
                    val constructorInsights =
                        ClassInsightsMethodsBean(accessModifier, methodName, parameterList, null, listOf(), false, true)
                    insightsData.add(constructorInsights)
                }
            }
        }
        // Get secondary constructors insights.
        (classOrObject as? KtClass)?.secondaryConstructors?.forEach {
            // Secondary constructors are never marked static, even though functions of an object
            // are.
            val insightsForMethod = getInsightsForMethod(it, false, true)
            if (insightsForMethod != null) {
                insightsData.add(insightsForMethod)
            }
        }
        for (function in classOrObject.getFunctions()) {
            // Functions declared in an object declaration are marked static, matching how its
            // properties are treated.
            val insightsForMethod = getInsightsForMethod(function, classOrObject is KtObjectDeclaration, false)
            if (insightsForMethod != null) {
                insightsData.add(insightsForMethod)
            }
        }
        return insightsData
    }

    private fun getInsightsForMethod(
        function: KtFunction,
        isStatic: Boolean,
        isConstructor: Boolean
    ): ClassInsightsMethodsBean? {
        // A function with no name yields null, and both callers drop null results.
        val methodName = function.name ?: return null
        val comments = getComments(function)
        // Constructors get a null return type. Other functions take the resolved descriptor's
        // return type, so a block-bodied function without a declared type renders as Unit. A
        // function that fails to resolve gets null.
        val returnType =
            if (function is KtConstructor<*>) null else function.resolveToDescriptorIfAny().let { functionDescriptor ->
                (functionDescriptor as? FunctionDescriptor)?.returnType?.toString()
            }
        val parameterList = mutableListOf<MethodParameterBean>()
        val accessModifier = getAccessModifier(function)
        for (parameter in function.valueParameters) {
            val parameterName = parameter.name
            val parameterType = parameter.typeReference?.text
            // Parameters without written type text, such as untyped lambda parameters, are left
            // out of the list.
            if (parameterName != null && parameterType != null) {
                val updatedParameterType = "${if (parameter.isVarArg) "${ConstantsHelper.VARARGS} " else ""}${parameterType}"
                parameterList.add(MethodParameterBean(parameterName, updatedParameterType))
            }
        }
        return ClassInsightsMethodsBean(
            accessModifier, methodName, parameterList, returnType, comments, isStatic, isConstructor
        )
    }


    // ------------------ For Java Classes -----------------------------------------------------------------------

    private fun getClassInsightsData(psiClass: PsiClass, className: String): ClassInsightsBean {
        // Java pipeline, mirroring getClassInsights so that both languages produce beans of the
        // same shape.
        val classComments = getComments(psiClass)
        val fieldInsightsData = getFieldsInsightsData(psiClass)
        val methodInsightsData = getMethodsInsightsData(psiClass)
        val accessModifier = getAccessModifier(psiClass)
        val classType = getClassType(psiClass)
        val classInsightsData = ClassInsightsClassBean(accessModifier, classType, className, classComments)
        return ClassInsightsBean(classInsightsData, fieldInsightsData, methodInsightsData)
    }

    private fun getFieldsInsightsData(psiClass: PsiClass): List<ClassInsightsFieldBean> {
        val insightsData = mutableListOf<ClassInsightsFieldBean>()
        for (field in psiClass.fields.filterNotNull()) {
            val comments = getComments(field)
            val name = field.name
            val accessModifier = getAccessModifier(field)
            // presentableText gives the short form without package names, e.g. List<String> rather
            // than a fully qualified name.
            val type = field.type.presentableText
            val isFinal = field.hasModifierProperty(PsiModifier.FINAL)
            val isStatic = field.hasModifierProperty(PsiModifier.STATIC)
            insightsData.add(
                ClassInsightsFieldBean(
                    accessModifier, name, type, comments, isFinal, isStatic
                )
            )
        }
        return insightsData
    }

    private fun getMethodsInsightsData(psiClass: PsiClass): List<ClassInsightsMethodsBean> {
        val insightsData = mutableListOf<ClassInsightsMethodsBean>()
        // Only physical methods are kept, so methods that exist only as generated, non-source
        // elements are not reported.
        for (method in psiClass.methods.filter { it?.isPhysical == true }) {
            val name = method.name
            val comments = getComments(method)
            // Constructors have no return type in Java PSI, so they get a null returnType here,
            // the same as the Kotlin constructors.
            val returnType = method.returnType?.presentableText
            val accessModifier = getAccessModifier(method)
            val parameterList = getMethodParameters(method)
            val isStatic = method.hasModifierProperty(PsiModifier.STATIC)
            insightsData.add(
                ClassInsightsMethodsBean(
                    accessModifier, name, parameterList, returnType, comments, isStatic, method.isConstructor
                )
            )
        }
        return insightsData
    }

    /**
     * Only direct children of the declaration are scanned, so a doc or line comment attached to it
     * is found. Comments nested inside a body or an initializer sit deeper in the tree and are not
     * collected.
     */
    private fun getComments(declaration: PsiElement): MutableList<CommentBean> {
        val commentList = mutableListOf<CommentBean>()
        declaration.allChildren.forEach { element ->
            if (element is PsiComment) {
                element.text?.trim()?.let { comment ->
                    if (comment.isNotBlank()) {
                        val commentType = when {
                            comment.startsWith("/**") -> CommentTypeEnum.Document
                            comment.startsWith("/*") -> CommentTypeEnum.Multiline
                            else -> CommentTypeEnum.SingleLine
                        }
                        commentList.add(CommentBean(comment, commentType))
                    }
                }
            }
        }
        return commentList
    }

    private fun getMethodParameters(method: PsiMethod): MutableList<MethodParameterBean> {
        val parameterList = mutableListOf<MethodParameterBean>()
        for (methodParameter in method.parameterList.parameters) {
            methodParameter?.let {
                val parameterName = it.name
                var parameterType = it.type.presentableText
                // Java PSI renders a vararg type with a trailing ellipsis. String... becomes
                // VARARGS followed by " String", which matches the Kotlin vararg format.
                parameterType =
                    if (it.isVarArgs) "${ConstantsHelper.VARARGS} ${parameterType.trimEnd('.')}" else parameterType
                parameterList.add(MethodParameterBean(parameterName, parameterType))
            }
        }
        return parameterList
    }

    /**
     * Checks run in order private, protected, package-private, so a member with none of these is
     * reported as "public". Package-private maps to the label "default".
     */
    private fun getAccessModifier(member: PsiMember): String {
        return when {
            member.hasModifierProperty(PsiModifier.PRIVATE) -> "private"
            member.hasModifierProperty(PsiModifier.PROTECTED) -> "protected"
            member.hasModifierProperty(PsiModifier.PACKAGE_LOCAL) -> "default"
            else -> "public"
        }
    }

    private fun getAccessModifier(owner: KtModifierListOwner): String {
        // The explicit visibility keyword's text is used, such as "internal" or "private". With no
        // keyword the result is "public", which is Kotlin's default visibility.
        return owner.visibilityModifierType()?.value ?: KtTokens.PUBLIC_KEYWORD.value
    }

    /**
     * Annotation types are also interfaces in Java, so they are tested first. Interfaces are
     * tested before the abstract check because interfaces also count as abstract.
     */
    private fun getClassType(psiClass: PsiClass): String {
        return when {
            psiClass.isAnnotationType -> ClassTypeEnum.Annotation.toString()
            psiClass.isInterface || psiClass.isInterfaceClass() -> ClassTypeEnum.Interface.toString()
            psiClass.isEnum -> ClassTypeEnum.Enum.toString()
            psiClass.isRecord -> ClassTypeEnum.Record.toString()
            psiClass.hasModifierProperty(PsiModifier.ABSTRACT) -> ClassTypeEnum.Abstract.toString()
            else -> ClassTypeEnum.Class.toString()
        }
    }

    /**
     * Every KtClassOrObject that is not a KtClass, meaning object declarations and companion
     * objects, is reported as Object.
     */
    private fun getClassType(classOrObject: KtClassOrObject): String {
        return if (classOrObject is KtClass) {
            when {
                classOrObject.isAnnotation() -> ClassTypeEnum.Annotation.toString()
                // The data check comes first, so a data class is reported as DataClass whatever
                // other modifiers it has.
                classOrObject.isData() -> ClassTypeEnum.DataClass.toString()
                // A sealed interface is also an interface, so it is tested before the interface branch.
                classOrObject.isSealed() && classOrObject.isInterface() -> ClassTypeEnum.SealedInterface.toString()
                classOrObject.isInterfaceClass() || classOrObject.isInterface() -> ClassTypeEnum.Interface.toString()
                classOrObject.isEnum() -> ClassTypeEnum.Enum.toString()
                // Enum is tested before abstract, and abstract before sealed. A class written with
                // both abstract and sealed is therefore reported as Abstract.
                classOrObject.isAbstract() -> ClassTypeEnum.Abstract.toString()
                classOrObject.isSealed() -> ClassTypeEnum.SealedClass.toString()
                else -> ClassTypeEnum.Class.toString()
            }
        } else {
            ClassTypeEnum.Object.toString()
        }
    }
}
