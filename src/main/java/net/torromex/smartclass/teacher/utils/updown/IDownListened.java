package net.torromex.smartclass.teacher.utils.updown;

/**
 * Receives download progress, a final result, or an error message.
 */
public interface IDownListened {
    /**
     * secl 当前下载数据，  total 下载文件总长度
     * @param secl
     * @param total
     */
    void process(long secl, long total);

    void success(String secl, boolean total);

    void error(String msg);

}
