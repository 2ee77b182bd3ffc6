package de.mibetix.pos.rating;

/**
 * A responder that can hand out the service's rating engine.
 */
public interface IRatingEngineProvider {

	PosRatingEngine getRatingEngine();

}
