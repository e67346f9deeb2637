-- The tables EstadisticaController reads.
CREATE TABLE IF NOT EXISTS empresa (
    id INT PRIMARY KEY,
    nombre VARCHAR(120) NOT NULL,
    simbolo VARCHAR(10) NOT NULL,
    logo VARBINARY
);
-- Payments received on customer credit.
CREATE TABLE IF NOT EXISTS abono_cliente (
    id INT AUTO_INCREMENT PRIMARY KEY,
    fecha TIMESTAMP NOT NULL,
    monto DECIMAL(12, 2) NOT NULL
);
-- Credit granted to customers.
CREATE TABLE IF NOT EXISTS credito_cliente (
    id INT AUTO_INCREMENT PRIMARY KEY,
    fecha TIMESTAMP NOT NULL,
    monto DECIMAL(12, 2) NOT NULL
);
