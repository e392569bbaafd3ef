package com.drateto.securities.vote.requestdata;

/**
 * Request data of e-voting service TDCC002; MakeReauestData sends it as JSON.
 */
public class TDCC002 {
}
