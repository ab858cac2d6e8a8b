/** The effect each bee's actor carries; the game makes and hands it on, nothing reads it yet. */
public class Effect {
}
