package com.drateto.securities.model;

/**
 * Where an account page or a broker web page hands the user on to: an order page, a speed-order
 * page, a quote or chart, or back, home and the main menu.
 */
public enum ForwardId {
	back,
	historyBack,
	homePage,
	MainMenu,
	account,
	AccChangeOrder,
	StockOrder,
	StockDayTradeOrder,
	StockDayTradeDefaultPriceOrder,
	OddLotOrder,
	SubBrokerageOrder,
	FuturesOptionsOrder,
	FuturesOrder,
	OptionsOrder,
	OverseasFuturesOrder,
	StockSeldaRex,
	FuturesSeldaRex,
	OptionSeldaRex,
	OverSeasSeldaRex,
	StockQuotation,
	RtDiagram
}
