/*
 * Checked exception whose message names the unsupported notebook id, physical page or logical
 * page; the overload picked by the argument types (String, int or both) chooses the wording.
 */
package com.lanritix.blepen.exception;

public class UnSupportedPaperSpecException extends Exception {
    public UnSupportedPaperSpecException(String penNotId) {
        super("不支持的笔记本id："+penNotId);
    }
    public UnSupportedPaperSpecException(int pageId) {
        super("不支持的物理页码："+pageId);
    }
    public UnSupportedPaperSpecException(String penNotId,int i) {
        super("不支持的笔记本id："+penNotId+"逻辑页码"+i);
    }
    public UnSupportedPaperSpecException(int page,int i) {
        super("不支持的逻辑页码："+page+":"+i);
    }
}
