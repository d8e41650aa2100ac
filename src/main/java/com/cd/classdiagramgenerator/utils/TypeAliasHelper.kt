/*
 * Aliases a mutable String-to-set-of-String map, where each key's set drops duplicate values.
 */
package com.cd.classdiagramgenerator.utils

typealias DirectedAssociationMap = MutableMap<String, MutableSet<String>>
