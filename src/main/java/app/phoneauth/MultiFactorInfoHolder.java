package app.phoneauth;

import com.google.firebase.auth.MultiFactorInfo;

import java.util.List;

/**
 * 등록된 다중 인증 요소 목록을 제공한다.
 */
public abstract class MultiFactorInfoHolder {
    /**
     * Subclasses supply the list of enrolled factors as MultiFactorInfo entries.
     */
    public abstract List<MultiFactorInfo> getEnrolledFactors();
}
