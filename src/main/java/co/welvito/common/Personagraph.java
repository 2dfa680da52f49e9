package co.welvito.common;

/**
 * Audience data from the optional Personagraph library; WelviToContext makes it only when
 * com.personagraph.api.PGAgent is on the class path.
 */
public final class Personagraph {

    private final WelviToContext aContext;

    public Personagraph(WelviToContext context) {
        this.aContext = context;
    }
}
