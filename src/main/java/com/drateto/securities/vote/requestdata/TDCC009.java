package com.drateto.securities.vote.requestdata;

/**
 * Request data of e-voting service TDCC009; MakeReauestData sends it as JSON.
 */
public class TDCC009 {
}
