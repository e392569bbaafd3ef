package app.util;

public class ContractCodes {
}
