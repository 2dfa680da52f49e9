package co.welvito.common;

/**
 * The place of the optional Personagraph library (audience data); WelviToContext makes it only
 * when com.personagraph.api.PGAgent is on the class path. Nothing reads from it.
 */
public final class Personagraph {

    public Personagraph(WelviToContext context) {
    }
}
