package com.cd.classdiagramgenerator.beans

/**
 * A data class representing detailed information about a class.
 *
 * @property classDetails The details of the class, encapsulated in a [ClassInsightsClassBean].
 * @property fieldsList A list of fields in the class, each represented by a [ClassInsightsFieldBean].
 * @property methodsList A list of methods in the class, each represented by a [ClassInsightsMethodsBean].
 */
data class ClassInsightsBean(
    val classDetails: ClassInsightsClassBean,
    val fieldsList: List<ClassInsightsFieldBean>,
    val methodsList: List<ClassInsightsMethodsBean>,
)
