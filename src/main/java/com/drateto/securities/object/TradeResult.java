package com.drateto.securities.object;

import java.io.Serializable;

/**
 * The parameters of a trade command that a broker web page passes to the app (account web
 * commands: SS, EP, FS, ES). Each command fills the fields from its parameter list in its own
 * order; fieldI carries the trading unit.
 */
public class TradeResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public String[] args;
	public String fieldA = "";
	public String fieldB = "";
	public String fieldC = "";
	public String fieldD = "";
	public String fieldE = "";
	public String fieldF = "";
	public String fieldG = "";
	public String fieldH = "";
	public String fieldI = "";
	public String fieldJ = "";
	public String fieldK = "";
	public String fieldL = "";
	public String fieldM = "";
	public String fieldN = "";
	public String fieldO = "";
	public String fieldP = "";
	public String fieldQ = "";
	public String fieldR = "";
	public String fieldS = "";
	public String fieldT = "";
	public String fieldU = "";
	public String fieldV = "";
	public String fieldW = "";
	public String fieldX = "";
	public String fieldY = "";
	public String fieldZ = "";
	public String fieldUpperA = "";
	public String fieldUpperB = "";
	public String fieldUpperC = "";
	public String fieldUpperD = "";
	public String fieldUpperE = "";
	public String fieldUpperF = "";
	public String fieldUpperG = "";
	public String fieldUpperH = "";
	public String fieldUpperI = "";
	public String fieldUpperJ = "";
	public String fieldUpperK = "";
	public String fieldUpperL = "";
}
