/*
************************************************************************************************
* Class   GameResult
************************************************************************************************
* The last game's result: the score that the score form shows and submits.
*
*/

final public class GameResult {
    int score;
}
