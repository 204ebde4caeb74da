/*
 * Builds binary packets carrying Wi-Fi or MQTT credentials to the device. Each packet has a 6-byte
 * header followed by fields. Each field is its string's bytes preceded by one length byte.
 * setHeader writes version 1, the command split over offsets 1 and 2, a 16-bit message id from a
 * counter shared by all calls, and a one-byte payload length at offset 5.
 */
package com.elmevik.activator.pv1

import com.elmevik.activator.entity.ActivatorCmd
import com.elmevik.activator.entity.MqttInfoAO
import com.elmevik.activator.entity.WifiInfoAO

object ActivatorEncoder {

    /**
     * Last message id issued; kept across calls so consecutive packets get increasing ids.
     */
    private var msgId = 0

    fun wifiInfo(ao: WifiInfoAO): ByteArray {
        val ssid = ao.ssid.toByteArray()
        val ssidLen = ssid.size
        val key = ao.key.toByteArray()
        val keyLen = key.size
        // One length byte per field plus its bytes; e.g. SSID "home" (4) and key "pass1234" (8)
        // give 1+4+1+8 = 14, a 20-byte packet.
        val dataLen = ssidLen + 1 + 1 + keyLen
        val packet = ByteArray(dataLen + 6)
        // The header must be written before the fields; payload writing starts at offset 6, right
        // after it.
        setHeader(packet, ActivatorCmd.SEND_WIFI_INFO, dataLen)

        var index = 6
        packet[index] = ssidLen.toByte()
        index += 1
        System.arraycopy(ssid, 0, packet, index, ssidLen)
        index += ssidLen
        packet[index] = keyLen.toByte()
        index += 1
        System.arraycopy(key, 0, packet, index, keyLen)

        return packet
    }

    fun mqttInfo(ao: MqttInfoAO): ByteArray {
        val url = ao.url.toByteArray()
        val urlLen = url.size
        val deviceId = ao.deviceId.toByteArray()
        val deviceIdLen = deviceId.size
        val userName = ao.userName.toByteArray()
        val userNameLen = userName.size
        val password = ao.password.toByteArray()
        val passwordLen = password.size

        // Four fields, each with one length byte, in the order URL, device id, user name,
        // password, which is the order they are written below.
        val dataLen = urlLen + 1 + 1 + deviceIdLen + 1 + userNameLen + 1 + passwordLen
        val packet = ByteArray(dataLen + 6)
        setHeader(packet, ActivatorCmd.SNED_MQTT_INFO, dataLen)

        var index = 6
        packet[index] = urlLen.toByte()
        index += 1
        System.arraycopy(url, 0, packet, index, urlLen)
        index += urlLen
        packet[index] = deviceIdLen.toByte()
        index += 1
        System.arraycopy(deviceId, 0, packet, index, deviceIdLen)
        index += deviceIdLen
        packet[index] = userNameLen.toByte()
        index += 1
        System.arraycopy(userName, 0, packet, index, userNameLen)
        index += userNameLen
        packet[index] = passwordLen.toByte()
        index += 1
        System.arraycopy(password, 0, packet, index, passwordLen)

        return packet
    }

    private fun setHeader(data: ByteArray, cmd: Int, dataLen: Int) {
        val msgId = genMessageId()

        var index = 0
        // 版本号
        data[index] = 0x1
        index += 1
        // 命令
        data[index] = (cmd and 0xff).toByte()
        // Offset 1 takes bits 0–7 and offset 2 takes bits 16–23, the layout the decoder reads
        // back.
        data[index + 1] = (cmd shr 16 and 0xff).toByte()
        index += 2
        // 消息id
        data[index] = (msgId and 0xff).toByte()
        // Message id is stored little-endian: low byte at offset 3, high byte at offset 4.
        data[index + 1] = (msgId shr 8 and 0xff).toByte()
        index += 2
        // 数据长度
        data[index] = dataLen.toByte()
    }

    private fun genMessageId(): Int {
        // Ids run from 1 to 0xfffe and then restart at 1, so 0 and 0xffff are never issued.
        msgId++
        if (msgId >= 0xffff) {
            msgId = 1
        }
        return msgId
    }
}
