/*
 * Checks the pv1 encoder and decoder against hand-built frames. Each frame is a 6-byte header
 * followed by a payload, where byte 0 is 1, byte 1 is the command, byte 3 is a message id and byte
 * 5 is the payload length. Command payloads are length-prefixed strings, which fields reads back.
 * Status replies are built by reply and must decode only under their own command.
 */
package com.elmevik.activator.pv1

import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.entity.WifiInfoAO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * BLE provisioning frames (pv1): the commands the app writes and the status replies it reads.
 */
class ActivatorFrameTest {

    /** A reply as the gateway frames it: the header the encoder writes, then the payload. */
    private fun reply(cmd: Int, payload: ByteArray) =
        byteArrayOf(1, cmd.toByte(), 0, 7, 0, payload.size.toByte()) + payload

    /**
     * Reads length-prefixed strings from byte 6 to the end. For the Wi-Fi frame, byte 6 is 9 and
     * "home-2.4G" is bytes 7 to 15, then byte 16 is 8 and "12345678" is bytes 17 to 24.
     */
    private fun fields(frame: ByteArray): List<String> {
        val out = mutableListOf<String>()
        var i = 6
        while (i < frame.size) {
            val len = frame[i].toInt()
            out += String(frame, i + 1, len)
            i += 1 + len
        }
        return out
    }

    @Test
    fun wifiAndMqttCommandsCarryTheirFieldsBehindTheHeader() {
        val wifi = ActivatorEncoder.wifiInfo(WifiInfoAO("home-2.4G", "12345678"))
        assertEquals(1, wifi[0].toInt())
        assertEquals(2, wifi[1].toInt())
        // The 25-byte Wi-Fi frame gives 19 as byte 5, its length minus the header.
        assertEquals(wifi.size - 6, wifi[5].toInt())
        assertEquals(listOf("home-2.4G", "12345678"), fields(wifi))

        val mqtt = ActivatorEncoder.mqttInfo(MqttInfoAO("tcp://127.0.0.1:1883", "dev-1", "u", "p"))
        // Command 6 is the MQTT frame, carrying four fields in the order the AO holds them.
        assertEquals(6, mqtt[1].toInt())
        assertEquals(listOf("tcp://127.0.0.1:1883", "dev-1", "u", "p"), fields(mqtt))
        // each frame takes the next message id
        assertEquals(wifi[3] + 1, mqtt[3].toInt())
    }

    @Test
    fun networkStatusReplyGivesStatusAndDottedAddress() {
        // Bytes 1 and 2 (0x34, then 0x12) come out as status 0x1234. Bytes 4 to 7 read as
        // unsigned, so 192.toByte(), which is negative, still prints as 192.
        val payload = byteArrayOf(0, 0x34, 0x12, 0, 192.toByte(), 168.toByte(), 1, 20)
        val status = ActivatorDecoder.networkStatus(reply(0xf1, payload))!!
        assertEquals(0x1234, status.status)
        assertEquals("192.168.1.20", status.ipAddress)
    }

    @Test
    fun repliesOfAnotherCommandAreNotDecoded() {
        // An all-zero payload, so only the command byte decides. networkStatus answers only 0xF1
        // and mqttStatus only 0x05, and each gives null otherwise.
        val payload = ByteArray(8)
        assertNull(ActivatorDecoder.networkStatus(reply(0x05, payload)))
        assertNull(ActivatorDecoder.mqttStatus(reply(0xf1, payload)))
        val mqtt = reply(0x05, payload)
        // The MQTT status keeps the whole frame, header included, as its raw data.
        assertArrayEquals(mqtt, ActivatorDecoder.mqttStatus(mqtt)!!.rawData)
    }
}
