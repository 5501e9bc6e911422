package bruts.report.data.lib;

/** 列的说明（现在没有内容） */
public class Column {
}
