/*
 * Opens and switches the quote server connections for the HK, US and China markets through
 * NetworkManager. Each market's mode setting picks a realtime pair of servers for "1" or a delayed
 * pair for "2". connectFirst opens the chosen pair for every market, and reConnect swaps the US
 * pair when that setting changes.
 */
package com.drateto.telegram.kotlin.subbrokerage

import com.drateto.variable.`object`.CommonInfo
import app.net.NetworkManager

object SubBrokerageManager
{
    // Index i of serverType, realtime and delay refers to the same market (0 HK, 1 US, 2 China).
    // The mode strings are read only once, when the object is first initialized.
    private val serverType: Array<String> = arrayOf(
        CommonInfo.hkStockMode,
        CommonInfo.usStockMode,
        CommonInfo.chinaStockMode
    )
    private val realtime       = arrayOf(
        arrayOf("HKQ", "HKP"),
        arrayOf("USQ", "USP"),
        arrayOf("SSQ", "SSP")
    )
    private val delay          = arrayOf(
        arrayOf("DHKQ", "DHKP"),
        arrayOf("DUSQ", "DUSP"),
        arrayOf("DSSQ", "DSSP")
    )

    // Any mode other than "1" or "2" leaves that market unconnected. Example: modes "1", "2", "0"
    // connect only HKQ, HKP, DUSQ and DUSP.
    fun connectFirst()
    {
        val net = NetworkManager.getInstance()
        for (i in serverType.indices)
        {
            if (serverType[i].equals("1", ignoreCase = true))
            {
                net.connectServer(realtime[i][0])
                net.connectServer(realtime[i][1])
            }
            else if (serverType[i].equals("2", ignoreCase = true))
            {
                net.connectServer(delay[i][0])
                net.connectServer(delay[i][1])
            }
        }
    }

    fun reConnect(serverType: ServerType, new: String, old: String) {
        val net = NetworkManager.getInstance()
        when (serverType) {
            ServerType.HK -> {

            }
            ServerType.US -> {
                // Example: old "2" and new "1" disconnects DUSQ and DUSP where they are still
                // connected, then connects USQ and USP. Equal values change nothing.
                if (new != old) {
                    if (old == "1") {
                        if (net.isConnected("USQ")) net.disconnectServer("USQ")
                        if (net.isConnected("USP")) net.disconnectServer("USP")
                    }
                    else if (old == "2") {
                        if (net.isConnected("DUSQ")) net.disconnectServer("DUSQ")
                        if (net.isConnected("DUSP")) net.disconnectServer("DUSP")
                    }

                    if (new == "1") {
                        net.connectServer("USQ")
                        net.connectServer("USP")
                    } else if (new == "2") {
                        net.connectServer("DUSQ")
                        net.connectServer("DUSP")
                    }

                }
            }
            ServerType.CN -> {

            }
        }
    }

    enum class ServerType(val serverName: String) {
        US("USS"),   // 美股
        CN("SDJ"),   // 陸股
        HK("HKS")    // 港股
    }
}
