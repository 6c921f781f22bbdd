/*
 * Declares an abstract player type that adds nothing to PlayerBase.
 */
package unnamed;

abstract public class AbstractPlayer extends PlayerBase {
   
}
