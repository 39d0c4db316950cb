/*
 * Pairs a name with an integer index, both fixed at construction.
 */
package com.elletor.sideloaderforfiretv.model

class IndexedName(val index: Int, val name: String)
