// Stand-in for the Kotlin plugin's resolution helpers: answered from the one K1 analysis of the opened
// project that the stand-in IDE runs when it opens the project (KotlinAnalysis.bindingContext).
package org.jetbrains.kotlin.idea.caches.resolve

import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.descriptors.DeclarationDescriptor
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.resolve.BindingContext

object KotlinAnalysis {
    var bindingContext: BindingContext = BindingContext.EMPTY
}

fun KtElement.analyze(): BindingContext = KotlinAnalysis.bindingContext

fun KtDeclaration.resolveToDescriptorIfAny(): DeclarationDescriptor? =
    KotlinAnalysis.bindingContext[BindingContext.DECLARATION_TO_DESCRIPTOR, this]

fun KtClassOrObject.resolveToDescriptorIfAny(): ClassDescriptor? =
    KotlinAnalysis.bindingContext[BindingContext.CLASS, this]
