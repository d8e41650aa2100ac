/*
 * Records one relation of a given RelationTypeEnum between two named classes.
 */
package com.cd.classdiagramgenerator.beans

import com.cd.classdiagramgenerator.enums.RelationTypeEnum

data class RelationBean(
    val relationTypeEnum: RelationTypeEnum,
    val representedClassName: String,
    val relationshipClassName: String
)
