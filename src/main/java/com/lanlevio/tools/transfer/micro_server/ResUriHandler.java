package com.lanlevio.tools.transfer.micro_server;

/**
 * 资源文件处理器要实现的接口
 */
public interface ResUriHandler {
    /**
     * 匹配器，判断uri是否满足
     */
    boolean matches(String uri);

    /**
     * 对请求进行处理 response
     */
    void handler(Request request);

    /**
     * 最后的动作
     */
    void destroy();
}
