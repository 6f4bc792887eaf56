/*
 * Stand-in for the app's backend (the PHP actions behind ?ac=<action>): one server action.
 * Handlers are registered by action name in BackendServer's Registry.
 */
package server;

/**
 * One action of the stand-in backend. It reads the parsed request and answers with a Reply, which
 * the server then writes in the envelope the calling endpoint's parser reads.
 */
public interface Action {

    Reply handle(Call call);
}
