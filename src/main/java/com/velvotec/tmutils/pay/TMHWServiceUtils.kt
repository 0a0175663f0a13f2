package com.velvotec.tmutils.pay

class TMHWServiceUtils {
    companion object {
        // Loaded by reflection; null when the implementation class is not present
        val serviceInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            try {
                val hwService = Class.forName("com.velvotec.tmutils.pay.TMHWService").getConstructor().newInstance()
                // A loaded class that does not implement the interface is also treated as absent.
                if (hwService is TMHWServiceInterface) hwService else null
            } catch (e: Exception) {
                null
            }
        }
    }
}
