package com.quaronix.wepware.login.data;

/**
 * 서버에서 로그인 요청 시 반환될 Result 코드 클래스
 * 로그인 결과로 반환된 객체는 {@link Success} 또는 {@link Error} 클래스를 사용한다.
 */
public class Result<T> {

    /**
     * The private constructor limits subclasses to the nested Success and Error classes.
     */
    private Result() {

    }

    @Override
    public String toString() {
        if (this instanceof Result.Success) {
            Result.Success success = (Result.Success) this;
            // Throws NullPointerException when the data is null; a Result that is neither Success
            // nor Error prints an empty string.
            return "Success[data=" + success.getData().toString() + "]";
        } else if (this instanceof Result.Error) {
            Result.Error error = (Result.Error) this;
            return "Error[exception=" + error.getError().toString() + "]";
        }
        return "";
    }

    // Success 클래스 : <T> 값이 반환
    public final static class Success<T> extends Result {
        private T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return this.data;
        }
    }

    // Error 클래스 : 예외 값이 반환
    public final static class Error extends Result {
        private Exception error;

        public Error(Exception error) {
            this.error = error;
        }

        public Exception getError() {
            return this.error;
        }
    }
}
