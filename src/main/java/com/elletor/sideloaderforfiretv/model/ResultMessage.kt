/*
 * Fixed message paired with a boolean flag that defaults to false.
 */
package com.elletor.sideloaderforfiretv.model

class ResultMessage(val message: String, val flag: Boolean = false)
