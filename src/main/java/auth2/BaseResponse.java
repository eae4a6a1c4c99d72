package auth2;

/**
 * Common base of the response holders.
 */
public class BaseResponse {
}
