package com.cd.classdiagramgenerator.beans

import java.math.BigInteger

/**
 * Holds four page margins as BigInteger values, compared by value, with no range checked here.
 */
data class PageMarginsBean(
    val left: BigInteger,
    val top: BigInteger,
    val right: BigInteger,
    val bottom: BigInteger
)
