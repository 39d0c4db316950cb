/*
 * Declares an empty event class with no fields or behaviour.
 */
package com.elletor.sideloaderforfiretv.bus.event

class BusEvent
