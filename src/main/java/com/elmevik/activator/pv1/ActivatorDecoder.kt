/*
 * Turns binary packets received from the device into status objects. Each public method first
 * rebuilds the command from bytes 1 and 2. It returns null unless that command matches its
 * expected event, so a caller can offer the same packet to both decoders. Multi-byte fields are
 * read little-endian, and the raw packet is kept in the result.
 */
package com.elmevik.activator.pv1

import com.elmevik.activator.entity.ActivatorCmd
import com.elmevik.activator.entity.MqttStatusVO
import com.elmevik.activator.entity.NetworkStatusVO
import java.nio.charset.Charset

object ActivatorDecoder {

    fun networkStatus(data: ByteArray): NetworkStatusVO? {
        // Byte 1 gives bits 0–7 and byte 2 is placed at bits 16–23, matching how the encoder
        // splits a command; e.g. bytes 0x05, 0x01 give 0x10005.
        val cmd = (data[1].toInt() and 0xff) + (data[2].toInt() and 0xff shl 16)
        if (cmd != ActivatorCmd.ON_WIFI_CONNECTED) return null

        // Status is a 16-bit value at offsets 7–8 and the IPv4 address sits at offsets 10–13, so a
        // packet shorter than 14 bytes throws.
        val status = getShort(data, 7)
        val ip = getIpV4(data, 10)

        return NetworkStatusVO(status.toInt(), ip, data)
    }

    fun mqttStatus(data: ByteArray): MqttStatusVO? {
        val cmd = (data[1].toInt() and 0xff) + (data[2].toInt() and 0xff shl 16)
        if (cmd != ActivatorCmd.ON_MQTT_CONNECTED) return null

        // Only the command is checked here; the status is fixed at 0.
        return MqttStatusVO(0, data)
    }

    private fun getString(data: ByteArray, startIndex: Int, length: Int): String {
        val value = ByteArray(length)
        System.arraycopy(data, startIndex, value, 0, length)
        return String(value, Charset.defaultCharset())
    }

    private fun getByte(data: ByteArray, startIndex: Int): Byte {
        return data[startIndex]
    }

    private fun getShort(data: ByteArray, startIndex: Int): Short {
        var value = 0
        for (i in 0 until 2) {
            // Infix calls group left to right, so this is (byte and 0xff) shl 8*i; e.g. bytes
            // 0x34, 0x12 give 0x1234.
            value += data[startIndex + i].toInt() and 0xff shl 8 * i
        }
        return value.toShort()
    }

    private fun getInt(data: ByteArray, startIndex: Int): Int {
        var v = 0
        for (i in 0 until 4) {
            v += data[startIndex + i].toInt() and 0xff shl 8 * i
        }
        return v
    }

    private fun getIpV4(data: ByteArray, startIndex: Int): String {
        return "${data[startIndex].toInt() and 0xff}." +
                "${data[startIndex + 1].toInt() and 0xff}." +
                "${data[startIndex + 2].toInt() and 0xff}." +
                "${data[startIndex + 3].toInt() and 0xff}"
    }
}
