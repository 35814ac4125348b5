package com.lanlevio.tools.transfer.micro_server;

/**
 * A request that a ResUriHandler serves.
 */
public class Request {
}
