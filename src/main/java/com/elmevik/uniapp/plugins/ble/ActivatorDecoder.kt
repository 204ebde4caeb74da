/*
 * Parses frames from the device into result objects, with the raw frame attached to each result.
 * Each parser reads the command from bytes 1 and 2 in the layout ActivatorEncoder writes, and
 * returns null if it is not the expected command. Multi-byte fields are read little-endian.
 */
package com.elmevik.uniapp.plugins.ble

import java.nio.charset.Charset

object ActivatorDecoder {

    fun networkStatus(data: ByteArray) : NetworkStatusRO? {
        // Byte 1 is the low part and byte 2 is added shifted by 16, mirroring addHeader. For
        // example, bytes 0xf1 and 0x00 give 0xf1.
        val cmd: Int = (data[1].toInt() and 0xFF) +
                ((data[2].toInt() and 0xFF) shl 16)
        if (cmd != ActivatorCmd.ON_WIFI_CONNECTED) {
            return null
        }

        // The status comes from offsets 7–8 and the address from offsets 10–13. A frame shorter
        // than 14 bytes throws ArrayIndexOutOfBoundsException.
        val status = getShort(data, 7)
        val ipv4 = getIpV4(data, 10)

        return NetworkStatusRO(status.toInt(), ipv4, data)
    }

    fun mqttStatus(data: ByteArray): MqttStatusRO? {
        val cmd: Int = (data[1].toInt() and 0xFF) +
                ((data[2].toInt() and 0xFF) shl 16)
        if (cmd != ActivatorCmd.ON_MQTT_CONNECTED) {
            return null
        }

        return MqttStatusRO(0, data)
    }

    private fun getString(data: ByteArray, startIndex: Int, length: Int): String {
        val newArr = ByteArray(length)
        System.arraycopy(data, startIndex, newArr, 0, newArr.size)
        val charset = Charset.defaultCharset();
        return String(newArr, charset)
    }

    private fun getByte(data: ByteArray, startIndex: Int): Byte {
        return data[startIndex]
    }

    // 小端序读取
    private fun getShort(data: ByteArray, startIndex: Int): Short {
        // For example, bytes 0x34 and 0x12 give 0x1234. Sums above 0x7FFF turn negative through
        // toShort.
        var v = 0
        for (i in 0..1) {
            v += ((data[startIndex + i].toInt() and 0xff) shl (i * 8))
        }
        return v.toShort()
    }

    private fun getInt(data: ByteArray, startIndex: Int) : Int {
        var v = 0
        for (i in 0..3) {
            v += (data[startIndex + i].toInt() and 0xff) shl (i * 8)
        }
        return v
    }

    private fun getIpV4(data: ByteArray, startIndex: Int): String {
        return "${data[startIndex].toInt() and 0xff}:" +
                "${data[startIndex + 1].toInt() and 0xff}:" +
                "${data[startIndex + 2].toInt() and 0xff}:" +
                "${data[startIndex + 3].toInt() and 0xff}"
    }

}
