package app.crashreport;

public class ReportInfo {
}
