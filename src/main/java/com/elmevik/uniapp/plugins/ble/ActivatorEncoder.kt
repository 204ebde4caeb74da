/*
 * Builds frames to send to the device. Each frame has a 6-byte header from addHeader, followed by
 * length-prefixed fields in a fixed order. The two builders share one message counter, so every
 * frame this object produces gets the next id.
 */
package com.elmevik.uniapp.plugins.ble

object ActivatorEncoder {
    private var msgId = 0

    fun wifiInfo(ssid: String, pwd: String): ByteArray {
        val ssidBuff = ssid.toByteArray()
        val ssidLen = ssidBuff.size
        val passBuff = pwd.toByteArray()
        val passLen = passBuff.size
        // Each field adds one length byte plus its bytes; toByteArray counts UTF-8 bytes, not
        // characters. For example, ssid "ab" and password "1234" give len 8 and a 14-byte frame: 2
        // at 6, "ab" at 7–8, 4 at 9, and the password at 10–13.
        val len = 2 + ssidLen + passLen
        val data = ByteArray(6 + len)

        addHeader(data, ActivatorCmd.SEND_WIFI_INFO, len)

        var idx = 6
        // A length takes a single byte, so toByte keeps only its low 8 bits.
        data[idx++] = ssidLen.toByte()
        System.arraycopy(ssidBuff, 0, data, idx, ssidLen)
        idx += ssidLen
        data[idx++] = passLen.toByte()
        System.arraycopy(passBuff, 0, data, idx, passLen)

        return data
    }

    fun mqttInfo(url: String, deviceId: String, userName: String, password: String): ByteArray {
        val urlBuff = url.toByteArray()
        val urlLen = urlBuff.size
        val deviceIdBuff = deviceId.toByteArray()
        val deviceIdLen = deviceIdBuff.size
        val userNameBuff = userName.toByteArray()
        val userNameLen = userNameBuff.size
        val pwdBuff = password.toByteArray()
        val pwdLen = pwdBuff.size
        // The 4 counts one length byte for each of url, deviceId, userName and password, which are
        // written in that order.
        val len = 4 + urlLen + deviceIdLen + userNameLen + pwdLen
        val data = ByteArray(6 + len)
        addHeader(data, ActivatorCmd.SNED_MQTT_INFO, len)

        var idx = 6
        data[idx++] = urlLen.toByte()
        System.arraycopy(urlBuff, 0, data, idx, urlLen)
        idx += urlLen
        data[idx++] = deviceIdLen.toByte()
        System.arraycopy(deviceIdBuff, 0, data, idx, deviceIdLen)
        idx += deviceIdLen
        data[idx++] =  userNameLen.toByte()
        System.arraycopy(userNameBuff, 0, data, idx, userNameLen)
        idx += userNameLen
        data[idx++] = pwdLen.toByte()
        System.arraycopy(pwdBuff, 0, data, idx, pwdLen)

        return data
    }

    // 头部: 1byte 固定0x01 + 2byte cmd + 2byte 消息id + 1byte 数据长度
    private fun addHeader(data: ByteArray, cmd: Int, dataLen: Int) {
        // The message id goes in bytes 3–4, low byte first. The cmd low byte goes in byte 1 and
        // bits 16–23 in byte 2. Byte 5 holds only the low 8 bits of dataLen.
        val messageId = genMessageId()
        data[0] = 0x01
        data[1] = (cmd and 0xFF).toByte()
        data[2] = ((cmd shr 16) and 0xFF).toByte()
        data[3] = (messageId and 0xFF).toByte()
        data[4] = ((messageId shr 8) and 0xFF).toByte()
        data[5] = dataLen.toByte()
    }

    private fun genMessageId() : Int {
        // The id is incremented before use and reset to 1 when it reaches 0xFFFF, so ids run 1 to
        // 0xFFFE and 0 is never issued.
        if (++msgId >= 0xFFFF) {
            msgId = 1
        }
        return msgId
    }
}
