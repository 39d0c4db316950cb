package com.elletor.sideloaderforfiretv.model

class ResultMessage(val msg: String, val flag: Boolean = false)
