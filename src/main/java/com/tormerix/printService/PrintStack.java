/*
 * Holds the rows to print as a list of PrintStackBean segments of 48-byte rows and hands them out
 * in chunks of DataCollecter.ONETIME rows. add() appends segments and keeps row totals, and adding
 * null marks the end of input. getPrintData() reads forward from the position kept in nowIndex and
 * nowLine and tags each chunk with a status: 0 to wait, 1 for a full chunk, 2 for the last one.
 * clear() resets the position and the end marker so a new job can start.
 */
package com.tormerix.printService;

import com.tormerix.log.LogUtil;
import com.tormerix.print.DataCollecter;
import com.tormerix.utils.BCDHelper;

import java.util.ArrayList;

/**
 * One shared instance, which PrintService's sender thread drains.
 */
public class PrintStack extends ArrayList<PrintStackBean> {
    private static PrintStack instance;

    /**
     * Read position: the segment index in the list and the row within that segment.
     */
    private int nowIndex = 0;
    private int nowLine = 0;

    /**
     * Number of non-null segments added; the null end marker is stored but not counted.
     */
    private int totalIndex = 0;
    /**
     * Rows added so far; totalLine minus usedLine is the number of rows not yet handed out.
     */
    private int totalLine = 0;
    private int usedLine = 0;

    private PrintStack() {

    }

    public static PrintStack getInstance() {
        if (null == instance) {
            instance = new PrintStack();
        }
        return instance;
    }

    /**
     * Copies exactly count rows across segment boundaries, moving the read position forward. It
     * returns null if the segments run out before count rows are copied, and any rows copied so
     * far are lost. A count of 0 (rows a multiple of ONETIME, or nothing queued) gives an empty
     * chunk without reading on to the null end marker.
     */
    private byte[] CopyData(int count) {
        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "CopyData");
        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "copyLine " + count);
        // Each row is 48 bytes, so the buffer holds exactly count rows.
        byte[] data = new byte[count * 48];
        if (count == 0) {
            return data;
        }
        int copyedLine = 0;//已经拷贝的行数
        while (true) {
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "nowIndex " + nowIndex);
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "nowLine " + nowLine);
            if (this.size() > nowIndex) {
                PrintStackBean bean = this.get(nowIndex);
                int leftLine = bean.getLine() - nowLine;
                LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "leftLine " + leftLine);
                if (leftLine > 0) {
                    // The current segment holds enough, so only what is still needed is copied and
                    // the position stays in it. For count 10 with 4 rows already copied and 8 left
                    // in the segment, 6 rows are copied and nowLine grows by 6.
                    if (leftLine >= (count - copyedLine)) {
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "leftLine >= copyedLine");
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "copyLine " + count);
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "copyedLine " + copyedLine);
                        System.arraycopy(bean.getData(),//获取数据
                                nowLine * 48,//获取数据
                                data,//复制到
                                0 * 48 + copyedLine * 48,
                                (count - copyedLine) * 48);
                        usedLine = usedLine + (count - copyedLine);
                        nowLine = nowLine + (count - copyedLine);
                        return data;
                    } else if (leftLine < (count - copyedLine)) {
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "leftLine < copyedLine");
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "copyLine " + count);
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "copyedLine " + copyedLine);
                        System.arraycopy(bean.getData(),//获取数据
                                nowLine * 48,//获取数据
                                data,//复制到
                                0 * 48 + copyedLine * 48,
                                leftLine * 48);
                        usedLine = usedLine + leftLine;
                        copyedLine = copyedLine + leftLine;
                        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "totalIndex " + totalIndex);
                        if (nowIndex < totalIndex - 1) {
                            nowIndex++;
                        }
                        nowLine = 0;
                    }
                } else {
                    LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "leftLine == 0 ");
                    nowIndex++;
                    nowLine = 0;
                }
            } else {
                // The position is past the end of the list.
                return null;
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "初始化打印队列");
        nowIndex = 0;
        nowLine = 0;
        totalIndex = 0;
        usedLine = 0;
        totalLine = 0;

        transmitFinished = false;
    }

    @Override
    public boolean add(PrintStackBean printStructure) {
        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "打印队列收到数据添加请求");
        if (null == printStructure) {
            transmitFinished = true;
        } else {
            totalIndex++;
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "添加" + printStructure.getLine());
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "添加" + BCDHelper.hex2DebugHexString(printStructure.getData(), printStructure.getData().length));
            totalLine = totalLine + printStructure.getLine();
        }
        return super.add(printStructure);
    }


    /**
     * 获取打印数据的方法
     */
    public synchronized PrintStatusBean getPrintData() {
        LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "getPrintData");
        if (!transmitFinished) {
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "TransmitFinish " + transmitFinished);
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "usedLine " + usedLine);
            if (totalLine - usedLine >= DataCollecter.ONETIME && size() >= 1) {
                LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "返回打印数据及状态");
                copyCount = DataCollecter.ONETIME;
                return new PrintStatusBean(CopyData(copyCount), 1);
            } else {
                LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "所有行数减去使用行数不满足返回条件，返回PRE状态");
                return new PrintStatusBean(null, 0);
            }
        } else {
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "TransmitFinish " + transmitFinished);
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "totalLine " + totalLine);
            LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "usedLine " + usedLine);
            if (totalLine - usedLine <= DataCollecter.ONETIME) {
                LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "打印完成，返回最后数据");
                copyCount = totalLine - usedLine;
                return new PrintStatusBean(CopyData(copyCount), 2);
            } else {
                LogUtil.si(PrintStack.class, LogUtil.LOG_PRINT, "返回一次打印的数据");
                copyCount = DataCollecter.ONETIME;
                return new PrintStatusBean(CopyData(copyCount), 1);
            }
        }
    }

    /**
     * Row count of the most recent chunk request; only written here.
     */
    int copyCount = 0;
    /**
     * Set by add(null) and cleared by clear(); it switches getPrintData to the rules that release
     * the final partial chunk.
     */
    boolean transmitFinished = false;
}
