/*
 * Looks up a host's addresses, with an isMob flag for the lookup.
 */
package com.landaren.combo.interf

import java.net.InetAddress

interface IDns {
    fun lookup(host: String, isMob: Boolean): List<InetAddress>
}
