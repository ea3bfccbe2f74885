package telvetro.helper.fft;

//FFT処理用クラス


public class FFT{
    /**
     * n must be a power of two and m = log2(n), so n = 1024 gives m = 10.
     */
    public FFT(int n){
        this.n = n;
        this.m = (int)(Math.log(n) / Math.log(2));
 
        // Make sure n is a power of 2
        if(n != (1<<m)) {
            System.out.println("FFT length must be power of 2");
            throw new RuntimeException("FFT length must be power of 2");
        }
 
        // precompute tables
        cos = new double[n/2];
        sin = new double[n/2];
        
        // Twiddle factors e^(-2πik/n) for k < n/2. The butterflies only index below n/2, so half
        // tables are enough.
        for(int i=0;i<n/2;i++){
        	cos[i] = Math.cos(-2 * Math.PI * i / n);
        	sin[i] = Math.sin(-2 * Math.PI * i / n);
        }
    }
 
    /***************************************************************
     *   fft: in-place radix-2 DIT DFT of a complex input 
     * 
     *   input: 
     * n: length of FFT: must be a power of two 
     * m: n = 2**m 
     *   input/output 
     * x: double array of length n with real part of data 
     * y: double array of length n with imag part of data 
     ****************************************************************/
    
    public void fft(double[] x, double[] y)
    {
        int i, j, k, n1, n2, a;
        double c, s, t1, t2;
 
        // Bit-reverse
        j = 0;
        n2 = n/2;
        // Bit-reversal permutation. Swapping only when i < j moves each pair once. Indexes 0 and
        // n-1 map to themselves, so the loop skips them.
        for (i=1; i < n - 1; i++) {
            n1 = n2;
            while ( j >= n1 ) {
                j = j - n1;
                n1 = n1/2;
            }
            j = j + n1;
 
            if (i < j) {
                t1 = x[i];
                x[i] = x[j];
                x[j] = t1;
                t1 = y[i];
                y[i] = y[j];
                y[j] = t1;
            }
        }
 
        // FFT
        n2 = 1;
 
        for (i=0; i < m; i++) {
            n1 = n2;
            n2 = n2 + n2;
            a = 0;
 
            for (j=0; j < n1; j++) {
                c = cos[a];
                s = sin[a];
                // A stage with span n2 steps the twiddle index by n/n2. For example, with n = 8
                // the first stage uses only cos[0].
                a +=  1 << (m-i-1);
 
                for (k=j; k < n; k=k+n2) {
                    // Butterfly: k takes the sum and k+n1 takes the difference. The result is not
                    // scaled by 1/n.
                    t1 = c*x[k+n1] - s*y[k+n1];
                    t2 = s*x[k+n1] + c*y[k+n1];
                    x[k+n1] = x[k] - t1;
                    y[k+n1] = y[k] - t2;
                    x[k] = x[k] + t1;
                    y[k] = y[k] + t2;
                }
            }
        }
    }
 
    double[] cos;
    double[] sin;
 int n;
    int m;
 
}
