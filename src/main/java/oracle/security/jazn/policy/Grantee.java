package oracle.security.jazn.policy;

/**
 * The grantee of a grant entry: the principals and code source that it is given to.
 */
public interface Grantee
{
}
